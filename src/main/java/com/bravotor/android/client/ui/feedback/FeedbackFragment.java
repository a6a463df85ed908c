/*
 * Builds a feedback form. createBinding inflates the layout and requires six named children.
 * onViewCreated fills the issue-category dropdown from a string array resource, preselects its
 * first entry, disables submit and attaches listeners to the description, submit and
 * privacy-policy views. The loaded categories are kept in the public issueCategories field, and
 * every listener receives the fragment itself.
 */
package com.bravotor.android.client.ui.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import kotlin.jvm.internal.Intrinsics;

import unnamed.BaseBindingFragment;
import unnamed.Failures;
import unnamed.FeedbackBinding;
import unnamed.FeedbackClickListener;
import unnamed.IssueTextWatcher;

public final class FeedbackFragment extends BaseBindingFragment<FeedbackBinding> {
    /**
     * Filled from the issue_categories array resource on each onViewCreated and null before the
     * first call.
     */
    public String[] issueCategories;

    @Override
    public final void onViewCreated(View view) {
        // getStringArray throws Resources.NotFoundException if the array resource is absent.
        String[] stringArray = getResources().getStringArray(com.bravotor.android.client.R.array.issue_categories);
        this.issueCategories = stringArray;
        Context context = requireContext();
        String[] strArr = this.issueCategories;
        // If the field is unset, this guard throws UninitializedPropertyAccessException naming it.
        // The same check is repeated before the first entry is read.
        if (strArr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("issueCategories");
            throw null;
        }
        // The adapter shows each category as one row, using the platform's single-line dropdown
        // item layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, strArr);
        MaterialAutoCompleteTextView materialAutoCompleteTextView = this.binding.issueCategory;
        materialAutoCompleteTextView.setAdapter(adapter);
        String[] strArr2 = this.issueCategories;
        if (strArr2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("issueCategories");
            throw null;
        }
        // Preselects the first category. Passing false sets the text without running the
        // autocomplete filter. An empty categories array makes index 0 throw
        // ArrayIndexOutOfBoundsException.
        materialAutoCompleteTextView.setText(strArr2[0], false);
        // Submit is disabled before the description watcher is attached, so the form starts in a
        // state where it cannot be sent.
        this.binding.submit.setEnabled(false);
        this.binding.description.addTextChangedListener(new IssueTextWatcher(this));
        // Both listeners are the same class and differ only by the int argument: 1 for submit and
        // 0 for the privacy-policy text.
        this.binding.submit.setOnClickListener(new FeedbackClickListener(this, 1));
        this.binding.privacyPolicy.setOnClickListener(new FeedbackClickListener(this, 0));
    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup group) {
        View view = inflater.inflate(com.bravotor.android.client.R.layout.fragment_feedback, group, false);
        // Tracks the id being looked up so a missing view can be reported by name
        int missingId = com.bravotor.android.client.R.id.feedback_note;
        // Lookups run in this fixed order, and missingId is set before each one, so the error
        // names only the first absent view. feedback_note is checked for presence only and is not
        // passed to the binding.
        if ((MaterialTextView) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.feedback_note) != null) {
            missingId = com.bravotor.android.client.R.id.feedback_submit;
            MaterialButton submitButton = (MaterialButton) ViewBindings.findChildViewById(view,
                    com.bravotor.android.client.R.id.feedback_submit);
            if (submitButton != null) {
                missingId = com.bravotor.android.client.R.id.input_description;
                TextInputEditText descriptionInput = (TextInputEditText) ViewBindings.findChildViewById(view,
                        com.bravotor.android.client.R.id.input_description);
                if (descriptionInput != null) {
                    missingId = com.bravotor.android.client.R.id.input_email;
                    TextInputEditText emailInput = (TextInputEditText) ViewBindings.findChildViewById(view,
                            com.bravotor.android.client.R.id.input_email);
                    if (emailInput != null) {
                        missingId = com.bravotor.android.client.R.id.input_issue_category;
                        MaterialAutoCompleteTextView categoryInput = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(view,
                                com.bravotor.android.client.R.id.input_issue_category);
                        if (categoryInput != null) {
                            missingId = com.bravotor.android.client.R.id.privacy_policy;
                            TextView privacyPolicyView = (TextView) ViewBindings.findChildViewById(view,
                                    com.bravotor.android.client.R.id.privacy_policy);
                            if (privacyPolicyView != null) {
                                // The root view is cast to LinearLayout, so the layout file must
                                // use one as its root.
                                return new FeedbackBinding((LinearLayout) view, submitButton, descriptionInput,
                                        emailInput, categoryInput, privacyPolicyView);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        Failures.raise("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        return null;
    }
}
