package unnamed

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import com.bravotor.android.client.R
import com.bravotor.android.client.ui.feedback.FeedbackFragment
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Kind 0 shows a progress dialog while the feedback is submitted, then reports the outcome.
// Kind 1 registers a lifecycle observer that runs the block between ON_START and ON_STOP.
class FeedbackSubmitDialogCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    var label = 0
    var dialog: Any? = null          // progress dialog, or the job reference for kind 1
    val kind: Int
    var fragment: Any? = null        // feedback fragment, or the observer reference for kind 1
    val lifecycleOwner: Any?         // subject string, or the lifecycle for kind 1
    val body: Any?                   // body string, or the scope for kind 1
    val contact: Any?                // contact string, or the block for kind 1

    constructor(
        fragment: FeedbackFragment,
        subject: String,
        body: String,
        contact: String,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        kind = 0
        this.fragment = fragment
        this.lifecycleOwner = subject
        this.body = body
        this.contact = contact
    }

    constructor(
        lifecycle: LifecycleSource,
        scope: Owner2,
        block: Function2<Any?, Any?, Any?>,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        kind = 1
        this.lifecycleOwner = lifecycle
        this.body = scope
        this.contact = block
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p2 as Continuation<Any?>, p1 as Owner2) as FeedbackSubmitDialogCoroutine).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<*>?, value: Any?): Continuation<*> {
        return if (kind == 0) {
            FeedbackSubmitDialogCoroutine(fragment as FeedbackFragment, lifecycleOwner as String, body as String, contact as String, completion as Continuation<Any?>)
        } else {
            @Suppress("UNCHECKED_CAST")
            FeedbackSubmitDialogCoroutine(lifecycleOwner as LifecycleSource, body as Owner2, contact as Function2<Any?, Any?, Any?>, completion as Continuation<Any?>)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                val fragment = fragment as FeedbackFragment
                val booleanValue: Boolean
                val progress: Dialog
                if (label == 0) {
                    CoroutineSupport.throwOnFailure(result)
                    // The dialog is indeterminate and not cancelable, because the last argument to
                    // ProgressDialog.show is false.
                    progress = ProgressDialog.show(fragment.P(), null, fragment.t(R.string.word_loading), true, false)
                    val submit = FeedbackSubmitCoroutine(fragment, lifecycleOwner as String, body as String, contact as String, null)
                    // Kept in a field so the resumed call with label 1 can still dismiss it.
                    dialog = progress
                    label = 1
                    // Submission runs on the IO dispatcher, and this coroutine resumes with its
                    // Boolean result.
                    val outcome = CoroutineLauncher.runIn(Dispatchers.IO, submit, this)
                    if (outcome == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    booleanValue = outcome as Boolean
                } else if (label == 1) {
                    progress = dialog as ProgressDialog
                    // A failed submission still takes the progress dialog down before it is rethrown.
                    try {
                        CoroutineSupport.throwOnFailure(result)
                    } catch (e: Throwable) {
                        progress.dismiss()
                        throw e
                    }
                    booleanValue = result as Boolean
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Dismissed on both the immediate path and the resumed path, before either result
                // dialog appears.
                progress.dismiss()
                if (booleanValue) {
                    val context: Context = fragment.P()
                    val builder = AlertBuilder(context)
                    builder.setMessage(R.string.feedback_submit_success_message)
                    builder.setCancelable(false)
                    builder.setPositiveButton(android.R.string.ok, FragmentDialogAction(2, fragment))
                    builder.create().show()
                } else {
                    val context: Context = fragment.P()
                    val builder = AlertBuilder(context)
                    builder.setMessage(R.string.feedback_submit_failed_message)
                    builder.setCancelable(false)
                    builder.setPositiveButton(android.R.string.ok, DialogAction(3))
                    builder.create().show()
                }
                return Unit
            }

            else -> {
                val lifecycle = lifecycleOwner as LifecycleSource
                val jobRef: Ref
                val observerRef: Ref
                val failure: Throwable?
                if (label == 0) {
                    CoroutineSupport.throwOnFailure(result)
                    // A destroyed lifecycle returns at once, and no observer is registered.
                    if ((lifecycle as LifecycleStateHolder).state == LifecycleState.DESTROYED) return Unit
                    jobRef = Ref()
                    observerRef = Ref()
                    failure = try {
                        val scope = body as Owner2
                        @Suppress("UNCHECKED_CAST")
                        val block = contact as Function2<Any?, Any?, Any?>
                        // The refs are saved in fields so the resumed call can still cancel the
                        // job and remove the observer.
                        dialog = jobRef
                        fragment = observerRef
                        label = 1
                        // The coroutine suspends on this call. The observer receives the same
                        // call, so it is the one able to resume it.
                        val call = CancellableCall(1, ContinuationSupport.intercepted(this))
                        call.prepare()
                        val observer = LifecycleRepeatObserver(LifecycleEvent.ON_START, jobRef, scope, LifecycleEvent.ON_STOP, call, SimpleMutex(), block)
                        // Set before addListener, so the cleanup below can find the observer even
                        // if the wait fails.
                        observerRef.value = observer
                        lifecycle.addListener(observer)
                        val outcome = call.awaitResult()
                        if (outcome == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        null
                    } catch (e: Throwable) {
                        e
                    }
                } else if (label == 1) {
                    observerRef = fragment as Ref
                    jobRef = dialog as Ref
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
                val job = jobRef.value as CancellableTask?
                if (job != null) job.cancel(null)
                val observer = observerRef.value as LifecycleListener?
                if (observer != null) lifecycle.removeListener(observer)
                // Rethrown only after cleanup, so a failed wait still cancels the job and removes
                // the observer.
                if (failure != null) throw failure
                return Unit
            }
        }
    }
}
