/*
 * Holds the connection screen's views: the page, the logo and its title, the news list and an
 * indicator. The bottom sheet's views sit in a nested SwitchSheetBinding.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/** The binding of the connection layout; the switch sheet has its own. */
public final class ConnectionBinding implements ViewBinding {
    public final CoordinatorLayout root;
    public final ConstraintLayout connectionPage;
    public final ImageView logo;
    public final TextView logoTitle;
    public final RecyclerView newsList;
    public final View staticIndicator;
    /**
     * StatusCollector reaches the toggle through this nested binding, and SwitchController
     * attaches the sheet's behavior to its root.
     */
    public final SwitchSheetBinding switchSheet;

    public ConnectionBinding(CoordinatorLayout root, ConstraintLayout connectionPage, ImageView logo, TextView logoTitle,
            RecyclerView newsList, View staticIndicator, SwitchSheetBinding switchSheet) {
        this.root = root;
        this.connectionPage = connectionPage;
        this.logo = logo;
        this.logoTitle = logoTitle;
        this.newsList = newsList;
        this.staticIndicator = staticIndicator;
        this.switchSheet = switchSheet;
    }

    /**
     * Returns the CoordinatorLayout, which BaseBindingFragment makes the fragment's view.
     */
    @Override
    public View getRoot() {
        return root;
    }
}
