package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The base of the hand-written suspend lambdas.
 * invoke creates a fresh copy through create and runs invokeSuspend; a resume runs invokeSuspend
 * again on the completion's dispatcher and hands a finished result on to the completion.
 * Written in Kotlin so that Kotlin subclasses see resumeWith(Result) implemented; invokeSuspend
 * gets the result as the JVM passes it (the value, or a failure that throwOnFailure rethrows).
 */
abstract class SuspendLambda(@JvmField val arity: Int, private val completion: Continuation<Any?>?) : Continuation<Any?> {
    abstract fun invokeSuspend(result: Any?): Any?

    open fun create(completion: Continuation<*>?, value: Any?): Continuation<*> =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    override val context: CoroutineContext
        get() = completion!!.context

    override fun resumeWith(result: Result<Any?>) {
        val raw = result.exceptionOrNull()?.let { CoroutineSupport.failure(it) } ?: result.getOrNull()
        val interceptor = context[ContinuationInterceptor]
        if (interceptor is CoroutineDispatcher && interceptor.isDispatchNeeded(context)) {
            interceptor.dispatch(context) { resumeHere(raw) }
        } else {
            resumeHere(raw)
        }
    }

    private fun resumeHere(result: Any?) {
        val outcome = try {
            invokeSuspend(result)
        } catch (e: Throwable) {
            completion!!.resumeWithException(e)
            return
        }
        if (outcome !== COROUTINE_SUSPENDED) completion!!.resume(outcome)
    }
}
