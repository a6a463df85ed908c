/*
 * Shows a launch screen with a logo. createBinding requires a logo view and wraps the
 * ConstraintLayout root, and onViewCreated starts a LaunchFlowJob in the fragment's
 * lifecycleScope.
 */
package com.bravotor.android.client.ui.launch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.AboutBinding;
import unnamed.BaseBindingFragment;
import unnamed.Failures;
import unnamed.FragmentProvider;
import unnamed.LaunchFlowJob;

public final class LaunchFragment extends BaseBindingFragment<AboutBinding> {
    /**
     * Initialized at most once, on first access, by the FragmentProvider built in the constructor.
     * In SYNCHRONIZED mode, concurrent first accesses wait for that single initialization.
     */
    public final Lazy viewModelLazy;

    public LaunchFragment() {
        FragmentProvider factory = new FragmentProvider(1, this);
        viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, factory);
    }

    @Override
    public final void onViewCreated(View view) {
        // The job is tied to the fragment's lifecycle, not the view's, so it is cancelled only
        // when the fragment is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new LaunchFlowJob(this, null, 3));
    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup group) {
        View view = inflater.inflate(com.bravotor.android.client.R.layout.fragment_launch, group, false);
        if ((ImageView) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.logo) != null) {
            // The logo is checked for presence only. The binding keeps just the root, which must
            // be a ConstraintLayout.
            return new AboutBinding((ConstraintLayout) view, 1);
        }
        Failures.raise("Missing required view with ID: "
                .concat(view.getResources().getResourceName(com.bravotor.android.client.R.id.logo)));
        return null;
    }
}
