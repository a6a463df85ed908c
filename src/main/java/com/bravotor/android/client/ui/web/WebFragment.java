/*
 * Shows one web page in a WebView with a progress bar, a percentage label and a menu to copy, open
 * or share its link. The URL and source come from a WebViewModel resolved lazily from this
 * fragment's store. The menu actions read its url, and onPageHistoryUpdate uses both values to add
 * one NewsCache entry once the WebView reports that URL. onViewCreated registers the menu, sets
 * the user agent and clients and clears cookies; the WebViewCallback methods then drive the
 * progress views, and onDestroyView destroys the WebView.
 */
package com.bravotor.android.client.ui.web;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravotor.android.client.R;

import java.util.Objects;

import unnamed.BaseBindingFragment;
import kotlin.jvm.JvmClassMappingKt;
import unnamed.CookieRemovalCallback;
import unnamed.Extensions;
import androidx.core.view.MenuProvider;
import unnamed.NewsCache;
import unnamed.Failures;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.lifecycle.ViewModelLazy;
import unnamed.WebBinding;
import unnamed.WebChromeClientImpl;
import unnamed.WebViewCallback;
import unnamed.WebViewModel;

public final class WebFragment extends BaseBindingFragment<WebBinding> implements MenuProvider, WebViewCallback {
    public final ViewModelLazy viewModelLazy = new ViewModelLazy(JvmClassMappingKt.getKotlinClass(WebViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);
    /**
     * Set only after a NewsCache.add and never reset here, so one fragment instance records at
     * most one entry.
     */
    public boolean historyRecorded;

    @Override
    public final void onDestroyView() {
        // The WebView is read from the binding before super.onDestroyView runs, and the chrome
        // client built with this fragment is detached before destroy so it gets no further events.
        this.binding.webView.setWebChromeClient(null);
        this.binding.webView.destroy();
        super.onDestroyView();
    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_web, container, false);
        int id = R.id.progress_bar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, id);
        if (progressBar != null) {
            id = R.id.progress_num;
            TextView progressNum = (TextView) ViewBindings.findChildViewById(root, id);
            if (progressNum != null) {
                id = R.id.web_view;
                WebView webView = (WebView) ViewBindings.findChildViewById(root, id);
                if (webView != null) {
                    return new WebBinding((ConstraintLayout) root, progressBar, progressNum, webView);
                }
            }
        }
        Failures.raise("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        return null;
    }

    @Override
    public final void onViewCreated(View view) {
        // Tying the provider to the view lifecycle owner removes the menu automatically when the
        // view is destroyed.
        this.requireActivity().addMenuProvider(this, this.getViewLifecycleOwner());
        WebView webView = this.binding.webView;
        // A fixed mobile browser user agent replaces the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/128.0.0.0 Mobile Safari/537.36");
        // With a plain WebViewClient set, the WebView loads followed links itself instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        // The chrome client is given this fragment, which implements the WebViewCallback methods
        // below.
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        CookieRemovalCallback callback = new CookieRemovalCallback(this, 2);
        // Cookie removal is asynchronous; the callback is invoked once it completes.
        CookieManager.getInstance().removeAllCookies(callback);
    }

    public final WebViewModel getWebViewModel() {
        return (WebViewModel) this.viewModelLazy.getValue();
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_web, menu);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        // Returning true marks the item as handled; unknown IDs return false so other menu
        // providers can take them.
        switch (menuItem.getItemId()) {
            case R.id.option_web_item_1: {
                String label = this.getString(R.string.app_name);
                // The app name is the clip label, and the model's URL is the copied text.
                Extensions.copyToClipboard(this, label, this.getWebViewModel().url);
                Toast.makeText(this.requireContext(), R.string.word_copied_link, Toast.LENGTH_LONG).show();
                return true;
            }
            case R.id.option_web_item_2:
                Extensions.openUrl(this, this.getWebViewModel().url);
                return true;
            case R.id.option_web_item_3: {
                // Share the page link as plain text
                String url = this.getWebViewModel().url;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.setType("text/plain");
                // A null title lets the system chooser use its default heading.
                this.startActivity(Intent.createChooser(intent, null));
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public final void onPageFinished(WebView webView) {
        // Both progress views are hidden when loading finishes and are shown again by
        // onPageStarted.
        this.binding.progressBar.setVisibility(View.GONE);
        this.binding.progressNum.setVisibility(View.GONE);
    }

    @Override
    public final void onPageStarted(WebView webView) {
        this.binding.progressBar.setVisibility(View.VISIBLE);
        this.binding.progressNum.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        // newProgress runs from 0 to 100; for 42, the bar is set to 42, and 42 is the single
        // argument of the percentage string.
        this.binding.progressBar.setProgress(newProgress);
        TextView progressNum = this.binding.progressNum;
        Object[] args = {newProgress};
        progressNum.setText(this.getResources().getString(R.string.percentage, args));
    }

    @Override
    public final void onPageHistoryUpdate(WebView webView) {
        // Record the page once, after the requested URL itself has loaded
        if (!this.historyRecorded && Objects.equals(webView.getUrl(), this.getWebViewModel().url)) {
            String url = webView.getUrl();
            // Objects.equals is also true when both URLs are null, so this check keeps a null or
            // empty URL from being recorded.
            if (url != null && url.length() != 0) {
                // The view model's URL and source are stored, not the WebView's. The flag then
                // keeps later history updates from adding duplicates.
                NewsCache.add(this.getWebViewModel().url, this.getWebViewModel().source);
                this.historyRecorded = true;
            }
        }
    }
}
