/*
 * Holds the diagnostic layout's views. The result collector shows text in result and reveals
 * copyReportId, and the copy listener reads result back. getRoot returns the scroll view that
 * wraps them.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/** The binding of the diagnostic layout. */
public final class DiagnosticBinding implements ViewBinding {
    public final Button copyReportId;
    public final Button start;
    /**
     * Holds either the report JSON or an error text, and the copy listener falls back to the whole
     * text when report_id can't be parsed.
     */
    public final TextView result;
    public final NestedScrollView root;

    public DiagnosticBinding(Button copyReportId, Button start, TextView result, NestedScrollView root) {
        this.copyReportId = copyReportId;
        this.start = start;
        this.result = result;
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
