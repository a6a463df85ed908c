package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * A suspend lambda (`suspend CoroutineScope.() -> Unit`, a Function2 of the scope and the
 * continuation) whose body is a Kotlin suspend function. The continuation its callers construct it
 * with is the one invoke is given, so the constructors' completion is not kept.
 */
abstract class BlockLambda : Function2<Any?, Any?, Any?> {
    protected abstract suspend fun run(scope: CoroutineScope)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, completion: Any?): Any? =
        (suspend { run(scope as CoroutineScope) }).startCoroutineUninterceptedOrReturn(completion as Continuation<Any?>)
}
