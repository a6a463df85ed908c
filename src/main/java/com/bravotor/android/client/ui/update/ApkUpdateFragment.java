/*
 * Runs the in-app update screen. createBinding checks seven children and keeps five of them plus
 * the root. onViewCreated stores the view model's version once it is non-empty, then its download
 * URL once that is also non-empty, and only then launches DownloadTask in the view lifecycle
 * scope; until then both fields stay null. showUpdateAvailable and showDownloadComplete switch the
 * same description, button and progress views between two states, and each gives the button a
 * differently numbered ApkUpdateClickListener. ApkUpdateProvider with argument 0 supplies the view
 * model factory, and with argument 1 supplies downloaderLazy.
 */
package com.bravotor.android.client.ui.update;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelLazy;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravotor.android.client.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.ApkUpdateBinding;
import unnamed.ApkUpdateClickListener;
import unnamed.ApkUpdateProvider;
import unnamed.ApkUpdateViewModel;
import unnamed.BaseBindingFragment;
import unnamed.DownloadTask;
import unnamed.Failures;

public final class ApkUpdateFragment extends BaseBindingFragment<ApkUpdateBinding> {
    public final ViewModelLazy viewModel = new ViewModelLazy(JvmClassMappingKt.getKotlinClass(ApkUpdateViewModel.class), this::getViewModelStore, new ApkUpdateProvider(this, 0));
    public String version;
    public String downloadUrl;
    /**
     * LazyThreadSafetyMode.NONE adds no locking, so concurrent first reads could each build a
     * value.
     */
    public final Lazy downloaderLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ApkUpdateProvider(this, 1));

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_apk_update, container, false);
        int id = R.id.error_text;
        TextView errorText = (TextView) ViewBindings.findChildViewById(root, id);
        if (errorText != null) {
            id = R.id.logo;
            // Logo and title are checked for presence only and are not kept in the binding.
            if ((ImageView) ViewBindings.findChildViewById(root, id) != null) {
                id = R.id.progress_bar;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, id);
                if (progressBar != null) {
                    id = R.id.progress_text;
                    TextView progressText = (TextView) ViewBindings.findChildViewById(root, id);
                    if (progressText != null) {
                        id = R.id.title;
                        if ((TextView) ViewBindings.findChildViewById(root, id) != null) {
                            id = R.id.update_button;
                            Button updateButton = (Button) ViewBindings.findChildViewById(root, id);
                            if (updateButton != null) {
                                id = R.id.update_description;
                                TextView updateDescription = (TextView) ViewBindings.findChildViewById(root, id);
                                if (updateDescription != null) {
                                    return new ApkUpdateBinding((NestedScrollView) root, errorText, progressBar, progressText, updateButton, updateDescription);
                                }
                            }
                        }
                    }
                }
            }
        }
        // id names the first missing view, because each check sets it before its lookup; a missing
        // progress bar, for example, stops at R.id.progress_bar.
        Failures.raise("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        return null;
    }

    @Override
    public final void onViewCreated(View view) {
        String version = ((ApkUpdateViewModel) this.viewModel.getValue()).version;
        String downloadUrl;
        // An empty version or URL goes to Failures.raise, and the download is not launched.
        if (version.length() == 0) {
            Failures.raise("Version is empty");
        } else {
            this.version = version;
            downloadUrl = ((ApkUpdateViewModel) this.viewModel.getValue()).downloadUrl;
            if (downloadUrl.length() == 0) {
                Failures.raise("Download URL is empty");
            } else {
                this.downloadUrl = downloadUrl;
                // The coroutine is bound to the view lifecycle scope, so it is cancelled when the
                // view is destroyed; CoroutineStart.DEFAULT schedules it right away.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DownloadTask(this, null, 1));
            }
        }
    }

    /**
     * Shows the download prompt and hides progress. The error argument
     * goes straight into the error text, so the caller decides whether a message appears.
     */
    public final void showUpdateAvailable(String error) {
        this.binding.updateDescription.setVisibility(View.VISIBLE);
        this.binding.updateDescription.setText(R.string.update_has_new_apk);
        this.binding.updateButton.setVisibility(View.VISIBLE);
        this.binding.updateButton.setText(this.getString(R.string.download_update));
        // Argument 2 here and 0 in showDownloadComplete let the one button carry a different
        // listener in each state.
        this.binding.updateButton.setOnClickListener(new ApkUpdateClickListener(this, 2));
        // GONE hides the progress views so they take no space in the layout.
        this.binding.progressBar.setVisibility(View.GONE);
        this.binding.progressText.setVisibility(View.GONE);
        this.binding.errorText.setText(error);
    }

    public final void showDownloadComplete() {
        this.binding.updateDescription.setVisibility(View.VISIBLE);
        this.binding.updateDescription.setText(this.getString(R.string.update_download_complete));
        this.binding.updateButton.setVisibility(View.VISIBLE);
        this.binding.updateButton.setText(this.getString(R.string.open_files_app));
        // This replaces the listener set by showUpdateAvailable.
        this.binding.updateButton.setOnClickListener(new ApkUpdateClickListener(this, 0));
        this.binding.progressBar.setVisibility(View.GONE);
        this.binding.progressText.setVisibility(View.GONE);
        // null clears any error text left by showUpdateAvailable.
        this.binding.errorText.setText((CharSequence) null);
    }
}
