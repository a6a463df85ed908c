/*
 * Holds the feedback form's views: the category picker, the description and email fields, the
 * submit button and the privacy-policy text. The click listener and the text watcher read them,
 * and getRoot returns the outer LinearLayout.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

/** The binding of the feedback layout. */
public final class FeedbackBinding implements ViewBinding {
    public final LinearLayout root;
    /**
     * Enabled only while description has text, as IssueTextWatcher keeps it.
     */
    public final MaterialButton submit;
    public final TextInputEditText description;
    public final TextInputEditText email;
    public final MaterialAutoCompleteTextView issueCategory;
    public final TextView privacyPolicy;

    public FeedbackBinding(LinearLayout root, MaterialButton submit, TextInputEditText description,
            TextInputEditText email, MaterialAutoCompleteTextView issueCategory, TextView privacyPolicy) {
        this.root = root;
        this.submit = submit;
        this.description = description;
        this.email = email;
        this.issueCategory = issueCategory;
        this.privacyPolicy = privacyPolicy;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
