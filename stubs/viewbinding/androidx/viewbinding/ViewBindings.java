// Stand-in for androidx.databinding:viewbinding (ViewBindings.findChildViewById), which is not served here.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Lookups used by view bindings. */
public final class ViewBindings {
    private ViewBindings() {
    }

    /** The first view with the id among the root's descendants (the root itself is not matched). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
