/*
 * Implements three suspend lambdas over one Owner, selected by switchId and run as label-driven
 * state machines with this instance as continuation. Step 0 awaits owner.start; step 1 waits for
 * the owner's readiness signal, then collects the owner's state source into a ForwardingCollector
 * bound to the owner; step 2 returns an already finished status, or else prepares the owner and
 * then loads.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class SuspendLambdaStep(
    val owner: Owner,
    completion: Continuation<Any?>,
    val switchId: Int,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (switchId) {
            // The first argument is cast but create ignores it, so only the continuation and
            // switchId reach the new instance.
            0 -> (create(p2 as Continuation<Any?>, p1 as FlowCollector<*>) as SuspendLambdaStep).invokeSuspend(Unit)
            1 -> (create(p2 as Continuation<Any?>, p1 as CoroutineScope) as SuspendLambdaStep).invokeSuspend(Unit)
            else -> (create(p2 as Continuation<Any?>, p1 as CoroutineScope) as SuspendLambdaStep).invokeSuspend(Unit)
        }
    }

    /**
     * Copies owner and switchId into a fresh instance that starts at label 0.
     */
    override fun create(completion: Continuation<*>?, value: Any?): Continuation<*> {
        return when (switchId) {
            0 -> SuspendLambdaStep(owner, completion as Continuation<Any?>, 0)
            1 -> SuspendLambdaStep(owner, completion as Continuation<Any?>, 1)
            else -> SuspendLambdaStep(owner, completion as Continuation<Any?>, 2)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (switchId) {
            0 -> {
                if (label == 0) {
                    CoroutineSupport.throwOnFailure(result)
                    label = 1
                    if (owner.start(this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                } else if (label == 1) {
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            1 -> {
                if (label == 0) {
                    CoroutineSupport.throwOnFailure(result)
                    val readiness = owner.readiness
                    // Set before waiting, so a resume continues to the collection below.
                    label = 1
                    if ((readiness.signal as Awaitable).await(this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                } else if (label != 1) {
                    // Label 2 means the collection started below has completed.
                    if (label == 2) {
                        CoroutineSupport.throwOnFailure(result)
                        return Unit
                    }
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                } else {
                    CoroutineSupport.throwOnFailure(result)
                }
                val flow = CoroutineSupport.asFlow(owner.state().source)
                val collector = ForwardingCollector(2, owner)
                // Set before collect so that resuming after the collection returns Unit through
                // the label 2 branch.
                label = 2
                // Calls the suspending collect with this lambda as its continuation
                @Suppress("UNCHECKED_CAST")
                val collect = flow::collect as (FlowCollector<Any?>, Continuation<Any?>) -> Any?
                if (collect(collector, this) != COROUTINE_SUSPENDED) return Unit
                return COROUTINE_SUSPENDED
            }

            else -> {
                val status = owner.status
                if (label == 0) {
                    CoroutineSupport.throwOnFailure(result)
                    // An already finished status is returned as is, without preparing or loading.
                    if (status.current() is FinishedStatus) return status.current()
                    try {
                        label = 1
                        if (owner.prepare(this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    } catch (e: Throwable) {
                        // A failing prepare becomes a LoadError result carrying the exception,
                        // here and after a resumed failure.
                        return LoadError(e, -1)
                    }
                } else if (label == 1) {
                    try {
                        CoroutineSupport.throwOnFailure(result)
                    } catch (e: Throwable) {
                        return LoadError(e, -1)
                    }
                } else if (label == 2) {
                    CoroutineSupport.throwOnFailure(result)
                    return result as LoadResult
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Set before load so a resume returns its LoadResult through the label 2 branch;
                // failures from load are not turned into LoadError.
                label = 2
                val loaded = owner.load(false, this)
                if (loaded == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                return loaded as LoadResult
            }
        }
    }
}
