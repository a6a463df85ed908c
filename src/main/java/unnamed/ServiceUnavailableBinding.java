/*
 * Gives typed access to the service unavailable layout: two buttons, for Google Play and the
 * website, a message text, and the scrolling root that getRoot returns.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/** The binding of the service unavailable layout. */
public final class ServiceUnavailableBinding implements ViewBinding {
    public final Button visitGooglePlay;
    public final Button visitWebsite;
    public final TextView message;
    /**
     * The root is a NestedScrollView, so the layout's content can scroll when it does not fit the
     * screen.
     */
    public final NestedScrollView root;

    public ServiceUnavailableBinding(Button visitGooglePlay, Button visitWebsite, TextView message, NestedScrollView root) {
        this.visitGooglePlay = visitGooglePlay;
        this.visitWebsite = visitWebsite;
        this.message = message;
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
