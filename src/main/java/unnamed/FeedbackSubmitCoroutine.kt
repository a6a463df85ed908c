package unnamed

import android.content.Context
import com.bravotor.android.client.ui.feedback.FeedbackFragment
import com.evvario.Root
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Sends the feedback through Root; yields false when the call throws
class FeedbackSubmitCoroutine(
    val fragment: FeedbackFragment,
    val subject: String,
    val body: String,
    val contact: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p2 as Continuation<Any?>, p1 as Owner2) as FeedbackSubmitCoroutine).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<*>?, value: Any?): Continuation<*> {
        return FeedbackSubmitCoroutine(fragment, subject, body, contact, completion as Continuation<Any?>)
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Starts true. Only an exception from the feedback call, thrown directly or delivered on
        // resume, turns it false, so the caller always gets a Boolean.
        var success = true
        if (label == 0) {
            CoroutineSupport.throwOnFailure(result)
            try {
                val companion = Root.Companion
                val context: Context = fragment.P()
                label = 1
                val outcome = companion.feedback(context, subject, body, "", "", "7.3.1", contact, this)
                if (outcome == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            } catch (e: Throwable) {
                success = false
            }
        } else if (label == 1) {
            try {
                CoroutineSupport.throwOnFailure(result)
            } catch (e: Throwable) {
                success = false
            }
        } else {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Reached after an immediate return as well as after a resume with label 1.
        return success
    }
}
