package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * A screen whose view comes from a view binding: createBinding inflates the layout and looks up
 * its views, the binding is kept in {@link #binding}, and onViewCreated(view) sets the views up.
 */
public abstract class BaseBindingFragment<T extends ViewBinding> extends Fragment {
    public T binding;

    public abstract ViewBinding createBinding(LayoutInflater inflater, ViewGroup container);

    /** Called once the binding's root is the fragment's view. */
    public void onViewCreated(View view) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (T) createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }
}
