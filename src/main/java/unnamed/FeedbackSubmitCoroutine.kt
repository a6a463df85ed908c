/*
 * Implements a suspend lambda as a label-driven state machine that calls Root.feedback with the
 * fragment's context and the given type, description and email, passing itself as the
 * continuation. Only whether the call throws matters: its returned value is discarded, and the
 * lambda yields true on success and false when the call, or its resumed result, fails.
 */
package unnamed

import com.bravotor.android.client.ui.feedback.FeedbackFragment
import com.evvario.Root
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Sends the feedback through Root; yields false when the call throws
class FeedbackSubmitCoroutine(
    val fragment: FeedbackFragment,
    val feedbackType: String,
    val description: String,
    val email: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0

    override fun invoke(scope: Any?, completion: Any?): Any? {
        return (create(completion as Continuation<Any?>, scope) as FeedbackSubmitCoroutine).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<*>?, value: Any?): Continuation<*> {
        return FeedbackSubmitCoroutine(fragment, feedbackType, description, email, completion as Continuation<Any?>)
    }

    override fun invokeSuspend(result: Any?): Any? {
        var success = true
        if (label == 0) {
            CoroutineSupport.throwOnFailure(result)
            try {
                // Set before the call so a later resume takes the label 1 branch.
                label = 1
                val outcome = Root.feedback(fragment.requireContext(), feedbackType, description, "", "", "7.3.1", email, this)
                if (outcome == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            } catch (e: Throwable) {
                success = false
            }
        } else if (label == 1) {
            try {
                // After suspension a failed call arrives as a failure result, which is turned into
                // false here.
                CoroutineSupport.throwOnFailure(result)
            } catch (e: Throwable) {
                success = false
            }
        } else {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return success
    }
}
