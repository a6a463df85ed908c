/*
 * Both kinds share one label-driven state machine and reuse the untyped fields for different data,
 * so every cast must match the constructor that set kind. Values needed after a suspension (the
 * progress dialog, or the job and observer refs) are saved in fields before returning
 * COROUTINE_SUSPENDED, because locals are lost. Kind 0 runs a FeedbackSubmitCoroutine on
 * Dispatchers.IO and picks a result dialog from its Boolean; kind 1 waits on a CancellableCall
 * given to the observer, then always cancels the job and removes the observer.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import com.bravotor.android.client.R
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.bravotor.android.client.ui.feedback.FeedbackFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref

// Kind 0 shows a progress dialog while the feedback is submitted, then reports the outcome.
// Kind 1 registers a lifecycle observer that runs the block between ON_START and ON_STOP.
class FeedbackSubmitDialogCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * 0 on first run, 1 after a suspension; any other value on resume is rejected.
     */
    var label = 0
    var dialog: Any? = null          // progress dialog, or the job reference for kind 1
    val kind: Int
    var fragment: Any? = null        // feedback fragment, or the observer reference for kind 1
    val feedbackType: Any?           // feedback type string, or the lifecycle for kind 1
    val description: Any?            // description string, or the scope for kind 1
    val email: Any?                  // email string, or the block for kind 1

    constructor(
        fragment: FeedbackFragment,
        feedbackType: String,
        description: String,
        email: String,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        kind = 0
        this.fragment = fragment
        this.feedbackType = feedbackType
        this.description = description
        this.email = email
    }

    constructor(
        lifecycle: Lifecycle,
        scope: CoroutineScope,
        block: Function2<Any?, Any?, Any?>,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        kind = 1
        this.feedbackType = lifecycle
        this.description = scope
        this.email = block
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        return (create(completion as Continuation<Any?>, scope) as FeedbackSubmitDialogCoroutine).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<*>?, value: Any?): Continuation<*> {
        // Builds a fresh instance from the stored constructor arguments, so each invoke runs from
        // label 0 with empty dialog and, for kind 1, empty fragment fields.
        return if (kind == 0) {
            FeedbackSubmitDialogCoroutine(fragment as FeedbackFragment, feedbackType as String, description as String, email as String, completion as Continuation<Any?>)
        } else {
            @Suppress("UNCHECKED_CAST")
            FeedbackSubmitDialogCoroutine(feedbackType as Lifecycle, description as CoroutineScope, email as Function2<Any?, Any?, Any?>, completion as Continuation<Any?>)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                val fragment = fragment as FeedbackFragment
                val sent: Boolean
                val progress: Dialog
                if (label == 0) {
                    CoroutineSupport.throwOnFailure(result)
                    // Indeterminate and not cancelable, so the user cannot close it while the
                    // submission runs.
                    progress = ProgressDialog.show(fragment.requireContext(), null, fragment.getString(R.string.word_loading), true, false)
                    val submit = FeedbackSubmitCoroutine(fragment, feedbackType as String, description as String, email as String, null)
                    dialog = progress
                    label = 1
                    // Runs the submission on the IO dispatcher with this lambda as continuation; a
                    // non-suspended outcome is the Boolean from FeedbackSubmitCoroutine.
                    val outcome = CoroutineLauncher.runIn(Dispatchers.IO, submit, this)
                    if (outcome == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    sent = outcome as Boolean
                } else if (label == 1) {
                    progress = dialog as ProgressDialog
                    // A failed submission still takes the progress dialog down before it is rethrown.
                    try {
                        CoroutineSupport.throwOnFailure(result)
                    } catch (e: Throwable) {
                        progress.dismiss()
                        throw e
                    }
                    // The resumed value is the Boolean from FeedbackSubmitCoroutine, which is
                    // false rather than an exception when Root.feedback throws.
                    sent = result as Boolean
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached on both the direct and the resumed path, so the progress dialog is gone
                // before the result dialog appears.
                progress.dismiss()
                if (sent) {
                    val builder = AlertDialog.Builder(fragment.requireContext())
                    builder.setMessage(R.string.feedback_submit_success_message)
                    builder.setCancelable(false)
                    // Neither result dialog can be cancelled, so the OK button action is the only
                    // way to leave it; the success one is given the fragment, the failure one is
                    // not.
                    builder.setPositiveButton(android.R.string.ok, FragmentDialogAction(2, fragment))
                    builder.create().show()
                } else {
                    val builder = AlertDialog.Builder(fragment.requireContext())
                    builder.setMessage(R.string.feedback_submit_failed_message)
                    builder.setCancelable(false)
                    builder.setPositiveButton(android.R.string.ok, DialogAction(3))
                    builder.create().show()
                }
                return Unit
            }

            else -> {
                val lifecycle = feedbackType as Lifecycle
                val jobRef: Ref.ObjectRef<Any?>
                val observerRef: Ref.ObjectRef<Any?>
                val failure: Throwable?
                if (label == 0) {
                    CoroutineSupport.throwOnFailure(result)
                    // A destroyed lifecycle never starts again, so nothing is registered and the
                    // lambda finishes at once.
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return Unit
                    // Handed to the observer through its constructor and read by the cleanup after
                    // the wait.
                    jobRef = Ref.ObjectRef<Any?>()
                    observerRef = Ref.ObjectRef<Any?>()
                    failure = try {
                        val scope = description as CoroutineScope
                        @Suppress("UNCHECKED_CAST")
                        val block = email as Function2<Any?, Any?, Any?>
                        // Stored in fields because the locals are lost if the wait suspends.
                        dialog = jobRef
                        fragment = observerRef
                        label = 1
                        // The call wraps the intercepted continuation of this lambda, so resuming
                        // it re-enters invokeSuspend with label 1.
                        val call = CancellableCall(1, CoroutineSupport.intercepted(this))
                        call.prepare()
                        val observer = LifecycleRepeatObserver(Lifecycle.Event.ON_START, jobRef, scope, Lifecycle.Event.ON_STOP, call, Mutex(), block)
                        // Set before addObserver, so the cleanup below can find the observer even
                        // if the wait fails.
                        observerRef.element = observer
                        lifecycle.addObserver(observer)
                        // Returns COROUTINE_SUSPENDED until the call is resumed, otherwise the
                        // result directly.
                        val outcome = call.awaitResult()
                        if (outcome == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        null
                    } catch (e: Throwable) {
                        // The exception is held, not thrown, so cancellation and observer removal
                        // still happen.
                        e
                    }
                } else if (label == 1) {
                    // Recovers the refs saved before suspending.
                    observerRef = fragment as Ref.ObjectRef<Any?>
                    jobRef = dialog as Ref.ObjectRef<Any?>
                    failure = try {
                        CoroutineSupport.throwOnFailure(result)
                        null
                    } catch (e: Throwable) {
                        e
                    }
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Cancel the running job and unregister the observer whether or not it failed
                val job = jobRef.element as Job?
                if (job != null) job.cancel(null)
                val observer = observerRef.element as LifecycleObserver?
                if (observer != null) lifecycle.removeObserver(observer)
                // Rethrown only after the job is cancelled and the observer removed.
                if (failure != null) throw failure
                return Unit
            }
        }
    }
}
