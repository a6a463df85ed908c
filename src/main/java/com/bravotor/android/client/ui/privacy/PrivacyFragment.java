/*
 * Inflates the privacy layout into a binding that keeps the root, the policy text and the submit
 * button, then gives each of those two views a click listener once the view exists. The required
 * children are looked up in a fixed order, and the first missing one ends the lookup with a
 * failure that names it. viewModelLazy uses synchronized initialisation, so its value is built on
 * first access and reused afterwards.
 */
package com.bravotor.android.client.ui.privacy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.bravotor.android.client.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import unnamed.BaseBindingFragment;
import unnamed.Failures;
import unnamed.FragmentProvider;
import unnamed.PrivacyBinding;
import unnamed.PrivacyClickListener;

public final class PrivacyFragment extends BaseBindingFragment<PrivacyBinding> {
    public final Lazy viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new FragmentProvider(2, this));

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_privacy, container, false);
        int id = R.id.privacy_policy;
        TextView privacyPolicy = (TextView) ViewBindings.findChildViewById(root, id);
        if (privacyPolicy != null) {
            id = R.id.privacy_submit;
            MaterialButton privacySubmit = (MaterialButton) ViewBindings.findChildViewById(root, id);
            if (privacySubmit != null) {
                id = R.id.privacy_submit_card;
                // The card is only checked for presence; it is not passed to the binding.
                if ((CardView) ViewBindings.findChildViewById(root, id) != null) {
                    return new PrivacyBinding((ConstraintLayout) root, privacyPolicy, privacySubmit);
                }
            }
        }
        // id still holds the ID of the lookup that failed, so a missing submit button produces a
        // message naming the privacy_submit resource.
        Failures.raise("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        return null;
    }

    @Override
    public final void onViewCreated(View view) {
        // Both listeners share one type and differ only in the second argument: 0 here and 1 for
        // the submit button.
        this.binding.privacyPolicy.setOnClickListener(new PrivacyClickListener(this, 0));

        this.binding.privacySubmit.setOnClickListener(new PrivacyClickListener(this, 1));
    }
}
