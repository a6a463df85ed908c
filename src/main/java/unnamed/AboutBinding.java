package unnamed;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** The binding of the about layout (kind 0) and of the launch layout (kind 1): only a root. */
public final class AboutBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final int kind;

    public AboutBinding(ConstraintLayout root, int kind) {
        this.root = root;
        this.kind = kind;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
