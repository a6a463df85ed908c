/*
 * Inflates the about screen and wraps it in an AboutBinding, but only after checking that the logo
 * view exists in the layout. If the logo is missing, the error passed to Failures.raise names that
 * view's resource, and null is returned.
 */
package com.bravotor.android.client.ui.about;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravotor.android.client.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.AboutBinding;
import unnamed.BaseBindingFragment;
import unnamed.Failures;

public final class AboutFragment extends BaseBindingFragment<AboutBinding> {

    @Override
    public final ViewBinding createBinding(
            LayoutInflater inflater,
            ViewGroup container
    ) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        if ((ImageView) ViewBindings.findChildViewById(view, R.id.about_logo) != null) {
            return new AboutBinding((ConstraintLayout) view, 0);
        }
        Failures.raise("Missing required view with ID: "
                .concat(view.getResources().getResourceName(R.id.about_logo)));
        // Only reached if Failures.raise returns.
        return null;
    }
}
