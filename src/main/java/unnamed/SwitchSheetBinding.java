/*
 * Gives typed access to the switch sheet's views: the root layout that getRoot returns, a drag
 * handle, the network health gauge with its title, and the toggle button.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.bravotor.android.client.ui.common.NetworkHealthGaugeView;
import com.google.android.material.button.MaterialButton;

/** The binding of the connection screen's switch sheet. */
public final class SwitchSheetBinding implements ViewBinding {
    public final LinearLayout root;
    public final ImageView dragHandle;
    public final NetworkHealthGaugeView healthCheckGauge;
    public final TextView healthCheckTitle;
    public final MaterialButton toggle;

    /**
     * Every field is final and set only here, so a binding always refers to the views of the one
     * sheet it was built from.
     */
    public SwitchSheetBinding(LinearLayout root, ImageView dragHandle, NetworkHealthGaugeView healthCheckGauge,
            TextView healthCheckTitle, MaterialButton toggle) {
        this.root = root;
        this.dragHandle = dragHandle;
        this.healthCheckGauge = healthCheckGauge;
        this.healthCheckTitle = healthCheckTitle;
        this.toggle = toggle;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
