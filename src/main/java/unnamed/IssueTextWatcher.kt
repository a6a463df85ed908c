/*
 * Keeps the feedback submit button in step with the description field after each edit.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.bravotor.android.client.ui.feedback.FeedbackFragment

/** Submit is enabled only while the description has text. */
class IssueTextWatcher(private val fragment: FeedbackFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A null or empty Editable disables submit. Whitespace alone still enables it.
        fragment.binding.submit.isEnabled = !s.isNullOrEmpty()
    }
}
