/*
 * Sends one item through a channel and then yields once before finishing. handleResult is a
 * hand-written state machine, and its continuation keeps label and result across suspension. Label
 * 0 wraps the attempts count and the value in an IndexedItem and sends it. Label 1 resumes after
 * the send. Label 2 resumes after the yield and returns unit.
 */
package unnamed

/**
 * The attempts value is copied into each item that gets sent.
 */
class SuspendRetryHandler(@JvmField val source: ItemChannel, @JvmField val attempts: Int) : ValueHandler {

    override fun handleResult(firstResult: Any?, completion: CoroutineStep): Any? {
        val continuation: EmitContinuation
        // a set top bit marks a continuation that is being resumed
        if (completion is EmitContinuation && (completion.label and Int.MIN_VALUE) != 0) {
            // Clears the top bit to restore the real label; otherwise a new continuation wraps
            // completion.
            completion.label = completion.label - Int.MIN_VALUE
            continuation = completion
        } else {
            continuation = EmitContinuation(this, completion)
        }
        val result = continuation.result
        val label = continuation.label
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val unit = UnitValue.instance
        var dispatched: DispatchedStep? = null

        if (label != 0) {
            if (label != 1) {
                if (label == 2) {
                    CoroutineSupport.throwOnFailure(result)
                    return unit
                }
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // Label 1 means the send suspended and has now finished, so control falls through to
            // the yield.
            CoroutineSupport.throwOnFailure(result)
        } else {
            CoroutineSupport.throwOnFailure(result)
            val item = IndexedItem(attempts, firstResult)
            continuation.label = 1
            // Label is set to 1 before sending, so a suspended send later resumes into the yield
            // step.
            if (source.send(continuation, item) === suspended) {
                return suspended
            }
        }

        // yield once before finishing
        continuation.label = 2
        val context = continuation.context
        // A cancelled context fails here, before anything is dispatched.
        ContextChecks.ensureActive(context)

        val intercepted = Intercepts.intercepted(continuation)
        if (intercepted is DispatchedStep) {
            dispatched = intercepted
        }

        val obj: Any
        // Without a dispatched step there is nothing to yield to, and the method finishes with
        // unit.
        if (dispatched == null) {
            obj = unit
        } else {
            val dispatcher = dispatched.dispatcher
            if (DispatchChecks.isDispatchNeeded(dispatcher, context)) {
                dispatched.state = unit
                dispatched.resumeMode = 1
                dispatcher.dispatch(context, dispatched)
            } else {
                // When no dispatch is needed, a yield marker is added to the context and the step
                // is still dispatched, so the coroutine gives up its turn either way.
                val yieldContext = context.plus(YieldMarker(YieldMarker.key))
                dispatched.state = unit
                dispatched.resumeMode = 1
                dispatcher.dispatch(yieldContext, dispatched)
            }
            obj = suspended
        }

        // Returns unit when no dispatch was made; otherwise it returns the suspension marker and
        // later resumes at label 2.
        if ((if (obj !== suspended) unit else obj) !== suspended) {
            return unit
        }
        return suspended
    }
}
