/*
 * Handles both clicks on the feedback screen. Kind 0 navigates to the web screen with the policy
 * URL as its "url" argument. Any other kind, not only 1, reads the form and launches the
 * submission.
 */
package unnamed

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.bravotor.android.client.R
import com.bravotor.android.client.ui.feedback.FeedbackFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 0 opens the privacy policy on the web screen; 1 submits the category, description and email
 * through FeedbackSubmitDialogCoroutine (kind 0).
 */
class FeedbackClickListener(private val fragment: FeedbackFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 0) {
            NavHostFragment.findNavController(fragment).navigate(
                R.id.action_feedbackFragment_to_webFragment,
                bundleOf("url" to fragment.getString(R.string.privacy_policy_url)),
            )
            return
        }
        val binding = fragment.binding
        // The fields are read as text at click time, so later edits don't change this submission.
        val submit = FeedbackSubmitDialogCoroutine(
            fragment,
            binding.issueCategory.text.toString(),
            binding.description.text.toString(),
            binding.email.text.toString(),
            null,
        )
        // The launch runs in the fragment's lifecycleScope, so the submission is cancelled with
        // the fragment. The cast relies on FeedbackSubmitDialogCoroutine being a suspend lambda
        // with a scope receiver.
        @Suppress("UNCHECKED_CAST")
        fragment.lifecycleScope.launch(block = submit as suspend CoroutineScope.() -> Unit)
    }
}
