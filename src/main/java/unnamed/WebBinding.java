/*
 * Gives typed access to the web layout: a WebView, a progress bar with a text for the progress
 * number, and the constraint root that getRoot returns.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** The binding of the web layout. */
public final class WebBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ProgressBar progressBar;
    public final TextView progressNum;
    public final WebView webView;

    public WebBinding(ConstraintLayout root, ProgressBar progressBar, TextView progressNum, WebView webView) {
        this.root = root;
        this.progressBar = progressBar;
        this.progressNum = progressNum;
        this.webView = webView;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
