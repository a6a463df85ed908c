/*
 * Holds the views of the APK update screen as fields, so the screen's code needs no view lookups.
 * The NestedScrollView root is what getRoot returns, and BaseBindingFragment makes it the
 * fragment's view.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/** The binding of the APK update layout. */
public final class ApkUpdateBinding implements ViewBinding {
    public final NestedScrollView root;
    public final TextView errorText;
    public final ProgressBar progressBar;
    public final TextView progressText;
    public final Button updateButton;
    public final TextView updateDescription;

    /**
     * Takes views that have already been found and stores them as given; it checks none of them
     * for null.
     */
    public ApkUpdateBinding(NestedScrollView root, TextView errorText, ProgressBar progressBar,
            TextView progressText, Button updateButton, TextView updateDescription) {
        this.root = root;
        this.errorText = errorText;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.updateButton = updateButton;
        this.updateDescription = updateDescription;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
