/*
 * Shows a diagnostic screen. createBinding inflates the layout and checks that its required
 * children exist, and onViewCreated then takes the root object from the hosting MainActivity,
 * hides the result text, wires the start button and launches a coroutine job. The click listener
 * and the job both receive the fragment itself, so they can reach its root and binding.
 */
package com.bravotor.android.client.ui.diagnostic;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravotor.android.client.ui.MainActivity;
import com.evvario.Root;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.BaseBindingFragment;
import unnamed.DiagnosticBinding;
import unnamed.DiagnosticClickListener;
import unnamed.DiagnosticFlowJob;
import unnamed.Failures;

public final class DiagnosticFragment extends BaseBindingFragment<DiagnosticBinding> {
    public Root root;
    public ProgressDialog progressDialog;

    @Override
    public final void onViewCreated(View view) {
        // The host activity must be a MainActivity, or the cast throws ClassCastException. A null
        // root throws UninitializedPropertyAccessException naming "root" before this.root is
        // assigned.
        Root root = ((MainActivity) requireActivity()).root;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        this.root = root;
        // The result text starts hidden and takes no layout space until other code shows it;
        // this.binding must already be set when this method runs.
        this.binding.result.setVisibility(View.GONE);
        this.binding.start.setOnClickListener(new DiagnosticClickListener(1, this));
        // The job runs in the fragment's lifecycleScope, so it is cancelled when the fragment is
        // destroyed, not when only its view is, and it is scheduled at once in DEFAULT start mode.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new DiagnosticFlowJob(this, 1).run(continuation));
    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup group) {
        View view = inflater.inflate(com.bravotor.android.client.R.layout.fragment_diagnostic, group, false);
        // Tracks the id being looked up so a missing view can be reported by name
        int missingId = com.bravotor.android.client.R.id.about_logo;
        // missingId is updated before each lookup. If about_logo and copy_report_id are found but
        // result is not, the message names the result id. The logo is checked for presence only
        // and is not kept in the binding.
        if ((ImageView) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.about_logo) != null) {
            missingId = com.bravotor.android.client.R.id.copy_report_id;
            Button copyReportButton = (Button) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.copy_report_id);
            if (copyReportButton != null) {
                missingId = com.bravotor.android.client.R.id.result;
                TextView resultView = (TextView) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.result);
                if (resultView != null) {
                    missingId = com.bravotor.android.client.R.id.start;
                    Button startButton = (Button) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.start);
                    if (startButton != null) {
                        // The root view is cast to NestedScrollView, so the layout root must be of
                        // that type.
                        return new DiagnosticBinding(copyReportButton, startButton, resultView, (NestedScrollView) view);
                    }
                }
            }
        }
        Failures.raise("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        return null;
    }
}
