/*
 * Holds the follow-us layout's views so its screen can wire each link. getRoot returns the
 * ScrollView that wraps them.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** The binding of the follow-us layout: one button per link, the Telegram one a text view. */
public final class FollowUsBinding implements ViewBinding {
    public final ScrollView root;
    /**
     * The fb and ig buttons come in six variants each, suffixed En, Es, Fa, My, Ru and Zh.
     */
    public final Button fbEnVisit;
    public final Button fbEsVisit;
    public final Button fbFaVisit;
    public final Button fbMyVisit;
    public final Button fbRuVisit;
    public final Button fbZhVisit;
    public final Button igEnVisit;
    public final Button igEsVisit;
    public final Button igFaVisit;
    public final Button igMyVisit;
    public final Button igRuVisit;
    public final Button igZhVisit;
    /**
     * tgId is a TextView, unlike every other link field, which is a Button.
     */
    public final TextView tgId;
    public final Button ytVisit;

    /**
     * The arguments follow the field order with root first. All but two share the Button type, so
     * swapped arguments still compile and the order must match the field order.
     */
    public FollowUsBinding(ScrollView root, Button fbEnVisit, Button fbEsVisit, Button fbFaVisit, Button fbMyVisit,
            Button fbRuVisit, Button fbZhVisit, Button igEnVisit, Button igEsVisit, Button igFaVisit, Button igMyVisit,
            Button igRuVisit, Button igZhVisit, TextView tgId, Button ytVisit) {
        this.root = root;
        this.fbEnVisit = fbEnVisit;
        this.fbEsVisit = fbEsVisit;
        this.fbFaVisit = fbFaVisit;
        this.fbMyVisit = fbMyVisit;
        this.fbRuVisit = fbRuVisit;
        this.fbZhVisit = fbZhVisit;
        this.igEnVisit = igEnVisit;
        this.igEsVisit = igEsVisit;
        this.igFaVisit = igFaVisit;
        this.igMyVisit = igMyVisit;
        this.igRuVisit = igRuVisit;
        this.igZhVisit = igZhVisit;
        this.tgId = tgId;
        this.ytVisit = ytVisit;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
