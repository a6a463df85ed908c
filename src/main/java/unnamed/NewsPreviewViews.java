/*
 * Holds the three views of one news card and builds them from the preview layout without attaching
 * it to the parent, so that a RecyclerView adapter can create a holder from them; getRoot hands
 * back the card itself.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.bravotor.android.client.R;

/** The binding of a news card: its preview WebView under a view that takes the clicks. */
public final class NewsPreviewViews implements ViewBinding {
    public final CardView root;
    public final WebView webView;
    public final View clickArea;

    public NewsPreviewViews(CardView root, WebView webView, View clickArea) {
        this.root = root;
        this.webView = webView;
        this.clickArea = clickArea;
    }

    public static NewsPreviewViews inflate(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_news_preview, parent, false);
        // The inflated root is cast to CardView, so the layout's top element must be one, and an
        // id the layout lacks leaves that field null.
        return new NewsPreviewViews((CardView) view, view.findViewById(R.id.news_web_view), view.findViewById(R.id.news_click_area));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
