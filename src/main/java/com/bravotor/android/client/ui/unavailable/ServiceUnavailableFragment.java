/*
 * Shows a service-unavailable screen whose text and buttons are chosen from a
 * ServiceUnavailableViewModel. The view model comes from ViewModelLazy over this fragment's own
 * store, default factory and creation extras, and getUnavailableInfo resolves it on first call and
 * returns the same instance after that. createBinding checks four children and keeps all but the
 * logo. onViewCreated then reads alternative, googlePlayLink and websiteLink to pick the message
 * and to decide which buttons stay visible and get listeners.
 */
package com.bravotor.android.client.ui.unavailable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bravotor.android.client.R;

import unnamed.BaseBindingFragment;
import kotlin.jvm.JvmClassMappingKt;
import unnamed.Failures;
import unnamed.ServiceUnavailableBinding;
import unnamed.ServiceUnavailableClickListener;
import unnamed.ServiceUnavailableViewModel;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.lifecycle.ViewModelLazy;

public final class ServiceUnavailableFragment extends BaseBindingFragment<ServiceUnavailableBinding> {
    public final ViewModelLazy viewModelLazy = new ViewModelLazy(JvmClassMappingKt.getKotlinClass(ServiceUnavailableViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_service_unavailable, container, false);
        int id = R.id.about_logo;
        // The logo must exist, but it is not stored in the binding.
        if ((ImageView) ViewBindings.findChildViewById(root, id) != null) {
            id = R.id.message;
            TextView message = (TextView) ViewBindings.findChildViewById(root, id);
            if (message != null) {
                id = R.id.visit_google_play;
                Button visitGooglePlay = (Button) ViewBindings.findChildViewById(root, id);
                if (visitGooglePlay != null) {
                    id = R.id.visit_website;
                    Button visitWebsite = (Button) ViewBindings.findChildViewById(root, id);
                    if (visitWebsite != null) {
                        return new ServiceUnavailableBinding(visitGooglePlay, visitWebsite, message, (NestedScrollView) root);
                    }
                }
            }
        }
        // Reached at the first missing child; for example, a missing message leaves id at
        // R.id.message, and both button lookups are skipped.
        Failures.raise("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        return null;
    }

    @Override
    public final void onViewCreated(View view) {
        String msg;
        // An empty alternative picks the plain message; any other value becomes the single format
        // argument of the second string.
        if (this.getUnavailableInfo().alternative.length() == 0) {
            msg = this.getString(R.string.service_unavailable_without_alternative);
        } else {
            Object[] args = {this.getUnavailableInfo().alternative};
            msg = this.getResources().getString(R.string.service_unavailable_with_alternative, args);
        }

        this.binding.message.setText(msg);

        // A button whose link is empty is set to GONE, which removes it from the layout. A
        // listener is attached only when there is a link to open.
        if (this.getUnavailableInfo().googlePlayLink.length() == 0) {
            this.binding.visitGooglePlay.setVisibility(View.GONE);
        } else {
            this.binding.visitGooglePlay.setOnClickListener(new ServiceUnavailableClickListener(this, 0));
        }

        if (this.getUnavailableInfo().websiteLink.length() == 0) {
            this.binding.visitWebsite.setVisibility(View.GONE);
            // Because of this early return, the website listener is attached only when websiteLink
            // is non-empty.
            return;
        }
        this.binding.visitWebsite.setOnClickListener(new ServiceUnavailableClickListener(this, 1));
    }

    /**
     * onViewCreated calls this three or four times, and each call returns the one instance held by
     * viewModelLazy.
     */
    public final ServiceUnavailableViewModel getUnavailableInfo() {
        return (ServiceUnavailableViewModel) this.viewModelLazy.getValue();
    }
}
