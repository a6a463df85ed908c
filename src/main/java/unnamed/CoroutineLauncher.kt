/*
 * Lets Java code run a raw two-argument function as a suspending block inside withContext, driven
 * by the caller's own continuation.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object CoroutineLauncher {
    /** withContext(context, block) called with the caller's continuation (a hand-written suspend lambda). */
    @JvmStatic
    fun runIn(context: CoroutineContext, block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>): Any? {
        // The cast holds only for a suspend lambda with a CoroutineScope receiver. The call
        // returns either the block's value or COROUTINE_SUSPENDED, and in the second case the
        // value later goes to completion.
        @Suppress("UNCHECKED_CAST")
        val run = block as suspend CoroutineScope.() -> Any?
        return (suspend { withContext(context, run) }).startCoroutineUninterceptedOrReturn(completion)
    }
}
