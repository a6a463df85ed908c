/*
 * Runs one of four suspend bodies, chosen by caseIndex, as a two-argument suspend lambda whose
 * state machine is driven by label. Cases 0, 1 and 2 each emit one fixed action into owner.flow.
 * Any other index waits for the first value of the flow from owner.provider.get() and passes it to
 * finish. Each invoke works on a fresh copy made by create, so label starts at 0 for every run,
 * and label 1 marks a resume after the single suspension.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class FetchCoroutine(
    val owner: FetchOwner,
    completion: Continuation<Any?>?,
    val caseIndex: Int,
) : SuspendLambda(2, completion), Function2<CoroutineScope2, Continuation<Any?>?, Any?> {
    /**
     * 0 means not yet started and 1 means resumed after the suspension point; any other value
     * makes invokeSuspend throw.
     */
    var label: Int = 0

    override fun invoke(scope: CoroutineScope2, continuation: Continuation<Any?>?): Any? {
        return (create(continuation, scope) as FetchCoroutine).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<*>?, value: Any?): Continuation<Unit> {
        // The scope passed as value is not kept; only owner and caseIndex carry over to the copy.
        return FetchCoroutine(this.owner, completion as Continuation<Any?>?, this.caseIndex)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (this.caseIndex) {
            0 -> {
                if (this.label == 0) {
                    result.throwOnFailure()
                    // label is advanced before emitting so that, if emit suspends, the later
                    // resume enters the label 1 branch instead of emitting a second time.
                    this.label = 1
                    if (this.owner.flow.emit(RefreshAction, this) === suspended) return suspended
                } else if (this.label == 1) {
                    result.throwOnFailure()
                } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                return Unit
            }
            1 -> {
                if (this.label == 0) {
                    result.throwOnFailure()
                    this.label = 1
                    if (this.owner.flow.emit(LoadAction, this) === suspended) return suspended
                } else if (this.label == 1) {
                    result.throwOnFailure()
                } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                return Unit
            }
            2 -> {
                if (this.label == 0) {
                    result.throwOnFailure()
                    this.label = 1
                    if (this.owner.flow.emit(ClearAction, this) === suspended) return suspended
                } else if (this.label == 1) {
                    result.throwOnFailure()
                } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                return Unit
            }
            else -> {
                if (this.label == 0) {
                    result.throwOnFailure()
                    this.label = 1
                    val fetched = FlowHelpers.first(this.owner.provider.get(), this)
                    if (fetched === suspended) return suspended
                    // The direct path and the resumed path both hand the value to finish, so a
                    // first element that is available without suspending is treated the same as
                    // one delivered later.
                    return this.finish(fetched as FetchResult)
                } else if (this.label == 1) {
                    result.throwOnFailure()
                    return this.finish(result as FetchResult)
                } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }

    private fun finish(fetchResult: FetchResult): Unit {
        // Only results whose code is 3 are passed to owner.report; all others are dropped.
        if (fetchResult.code == 3) this.owner.report(fetchResult)
        return Unit
    }
}
