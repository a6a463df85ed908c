// Stand-in for androidx.databinding:viewbinding (the ViewBinding interface), which is not served here.
package androidx.viewbinding;

import android.view.View;

/** A binding of a layout's views; its root is the layout's outermost view. */
public interface ViewBinding {
    View getRoot();
}
