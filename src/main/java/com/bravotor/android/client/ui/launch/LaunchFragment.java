package com.bravotor.android.client.ui.launch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.AboutBinding;
import unnamed.BaseBindingFragment;
import unnamed.BindingFactory;
import unnamed.CoroutineLauncher;
import unnamed.Failures;
import unnamed.FragmentExtensions;
import unnamed.LaunchFlowJob;
import unnamed.LazyFactory;
import unnamed.LazyMode;
import unnamed.LazyValue;
import unnamed.ScreenBinding;
import unnamed.ViewLookup;

public final class LaunchFragment extends BaseBindingFragment<AboutBinding> {
    public final LazyValue lazyValue;

    /**
     * The lazy value is set up in the constructor in synchronized mode, so it exists for every
     * instance before any view is created.
     */
    public LaunchFragment() {
        BindingFactory factory = new BindingFactory(1, this);
        lazyValue = LazyFactory.create(LazyMode.SYNCHRONIZED, factory);
    }

    @Override
    public final void onViewCreated(View view) {
        CoroutineLauncher.launch(FragmentExtensions.lifecycleScope(this), null, null,
                new LaunchFlowJob(this, null, 3), 3);
    }

    @Override
    public final ScreenBinding createBinding(LayoutInflater inflater, ViewGroup group) {
        View view = inflater.inflate(com.bravotor.android.client.R.layout.fragment_launch, group, false);
        // logo must exist but is not kept in the binding. The layout root must be a
        // ConstraintLayout or the cast throws.
        if ((ImageView) ViewLookup.findChild(view, com.bravotor.android.client.R.id.logo) != null) {
            return new AboutBinding((ConstraintLayout) view, 1);
        }
        Failures.raise("Missing required view with ID: "
                .concat(view.getResources().getResourceName(com.bravotor.android.client.R.id.logo)));
        return null;
    }
}
