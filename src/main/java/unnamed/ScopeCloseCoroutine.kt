/*
 * Implements a three-argument suspend lambda as a label-driven state machine whose scope field
 * holds an Owner for kind 0 or a Scope for kind 1. Each invoke builds a fresh instance with the
 * third argument as its continuation and runs it from label 0.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Kind 0 runs the owner's finishing step; kind 1 runs a block in the scope's context unless the scope is closed
class ScopeCloseCoroutine : SuspendLambda, Function3<Any?, Any?, Any?, Any?> {
    var label = 0
    val kind: Int
    var scope: Any? = null  // Owner or Scope

    constructor(owner: Owner, completion: Continuation<Any?>?) : super(3, completion) {
        kind = 0
        scope = owner
    }

    /**
     * Kind 1 starts with no scope; invoke fills it from the first argument.
     */
    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        kind = 1
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return if (kind == 0) {
            ScopeCloseCoroutine(scope as Owner, p3 as Continuation<Any?>).invokeSuspend(Unit)
        } else {
            val lambda = ScopeCloseCoroutine(3, p3 as Continuation<Any?>)
            lambda.scope = p1
            lambda.invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        if (kind == 0) {
            if (label == 0) {
                CoroutineSupport.throwOnFailure(result)
                // Set before the call so a resume after suspension takes the label 1 branch.
                label = 1
                if ((scope as Owner).finish(this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            } else if (label == 1) {
                CoroutineSupport.throwOnFailure(result)
            } else {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            return Unit
        }
        if (label == 0) {
            CoroutineSupport.throwOnFailure(result)
            val current = scope as Scope
            label = 1
            // Checked once, before launching; a closed scope fails with IllegalStateException
            // instead.
            if (!current.closed.get()) {
                return ScopeRunner.launchInner(current.context, ScopeBlock(current, null, 1), this)
                    .let { if (it == COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else it }
            }
            throw IllegalStateException("This scope has already been closed.")
        } else if (label == 1) {
            CoroutineSupport.throwOnFailure(result)
            // The resumed value from the launched block becomes this lambda's result.
            return result
        } else {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
