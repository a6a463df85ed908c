package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * The one-shot wait a repeat-on-lifecycle block suspends on (the library's cancellable continuation,
 * resume mode 1): awaitResult gives COROUTINE_SUSPENDED until it is resumed, and then the waiting
 * continuation goes on; a result that came first is returned at once. prepare lets a cancellation of
 * the waiting job end the wait.
 */
class CancellableCall(private val mode: Int, private val delegate: Continuation<Any?>) : Continuation<Any?> {
    private var waiting = false
    private var outcome: Result<Any?>? = null

    override val context: CoroutineContext
        get() = delegate.context

    @OptIn(InternalCoroutinesApi::class)
    fun prepare() {
        context[Job]?.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
            if (cause != null) resumeWith(Result.failure(cause))
        }
    }

    @Synchronized
    fun awaitResult(): Any? {
        val done = outcome
        if (done == null) {
            waiting = true
            return COROUTINE_SUSPENDED
        }
        return done.getOrThrow()
    }

    override fun resumeWith(result: Result<Any?>) {
        val resumeNow = synchronized(this) {
            if (outcome != null) return
            outcome = result
            waiting
        }
        if (resumeNow) delegate.resumeWith(result)
    }
}
