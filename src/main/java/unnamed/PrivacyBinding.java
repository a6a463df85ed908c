/*
 * Gives typed access to the privacy layout's root, its policy text and its submit button; getRoot
 * returns the same root passed to the constructor.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/** The binding of the privacy layout. */
public final class PrivacyBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final TextView privacyPolicy;
    public final MaterialButton privacySubmit;

    public PrivacyBinding(ConstraintLayout root, TextView privacyPolicy, MaterialButton privacySubmit) {
        this.root = root;
        this.privacyPolicy = privacyPolicy;
        this.privacySubmit = privacySubmit;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
