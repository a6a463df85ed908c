package com.bravotor.android.client.ui.diagnostic;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bravotor.android.client.ui.MainActivity;
import com.evvario.Root;

import unnamed.BaseBindingFragment;
import unnamed.CoroutineLauncher;
import unnamed.DiagnosticBinding;
import unnamed.DiagnosticClickListener;
import unnamed.DiagnosticFlowJob;
import unnamed.Failures;
import unnamed.FragmentExtensions;
import unnamed.KotlinChecks;
import unnamed.ScreenBinding;
import unnamed.ViewLookup;

public final class DiagnosticFragment extends BaseBindingFragment<DiagnosticBinding> {
    public Root root;
    public ProgressDialog progressDialog;

    @Override
    public final void onViewCreated(View view) {
        // The cast assumes MainActivity hosts this fragment; any other host throws
        // ClassCastException here.
        Root root = ((MainActivity) requireActivity()).root;
        // This fails fast while the activity's root is still unset. If the call below returns,
        // throw null raises a NullPointerException, so this.root is never left null.
        if (root == null) {
            KotlinChecks.throwUninitializedProperty("root");
            throw null;
        }
        this.root = root;
        ((DiagnosticBinding) this.binding).result.setVisibility(View.GONE);
        ((DiagnosticBinding) this.binding).start.setOnClickListener(new DiagnosticClickListener(1, this));
        CoroutineLauncher.launch(FragmentExtensions.lifecycleScope(this), null, null,
                new DiagnosticFlowJob(this, null, 1), 3);
    }

    @Override
    public final ScreenBinding createBinding(LayoutInflater inflater, ViewGroup group) {
        View view = inflater.inflate(com.bravotor.android.client.R.layout.fragment_diagnostic, group, false);
        // Tracks the id being looked up so a missing view can be reported by name
        int missingId = com.bravotor.android.client.R.id.about_logo;
        // about_logo must exist but is not kept in the binding. Lookups run in this order, so when
        // several views are missing, only the first is named.
        if ((ImageView) ViewLookup.findChild(view, com.bravotor.android.client.R.id.about_logo) != null) {
            missingId = com.bravotor.android.client.R.id.copy_report_id;
            Button copyReportButton = (Button) ViewLookup.findChild(view, com.bravotor.android.client.R.id.copy_report_id);
            if (copyReportButton != null) {
                missingId = com.bravotor.android.client.R.id.result;
                TextView resultView = (TextView) ViewLookup.findChild(view, com.bravotor.android.client.R.id.result);
                if (resultView != null) {
                    missingId = com.bravotor.android.client.R.id.start;
                    Button startButton = (Button) ViewLookup.findChild(view, com.bravotor.android.client.R.id.start);
                    if (startButton != null) {
                        // The layout root must be a NestedScrollView or this cast throws.
                        return new DiagnosticBinding(copyReportButton, startButton, resultView, (NestedScrollView) view);
                    }
                }
            }
        }
        Failures.raise("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        return null;
    }
}
