/*
 * Shows a news item as a live web page inside a card. bind configures the item's WebView and loads
 * its URL. onPageFinished, reached through the PageListener contract, records the loaded URL in
 * NewsCache and logs a Firebase Analytics event. setCardHeightScale resizes the card relative to a
 * default height dimension.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.cardview.widget.CardView
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.bravotor.android.client.R
import com.evvario.go.model.EventParam

class NewsPreviewHolder(val views: NewsPreviewViews) : NewsHolderBase(views.root as CardView), PageListener {
    val chromeClient: ChromeClient = ChromeClient(this)

    override fun onPageFinished(view: WebView) {
        // Only callbacks for this holder's own WebView are handled, and null or empty URLs are
        // skipped. After logging, the chrome client is removed so the event fires once per bind.
        if ((this.views.webView as WebView) == view && (this.views.webView as WebView).url == view.url) {
            val url = view.url
            if (url != null && url.length != 0) {
                NewsCache.add(view.url!!, EventParam.OPEN_MINI_VIEW_NEWS)
                val url2 = view.url!!

                val firebaseAnalytics = Firebase.analytics
                val paramsLoad = Bundle()
                paramsLoad.putString("url", formatUrl(url2))
                firebaseAnalytics.logEvent("load_news_preview", paramsLoad)
                (this.views.webView as WebView).setWebChromeClient(null)
            }
        }
    }

    public override fun bind(item: NewsItem, position: Int, clickHandler: NewsItemClickHandler) {
        val binding = this.views
        val webView = binding.webView as WebView
        // Initial scale and text zoom are percentages, so the page starts at 95% and text is drawn
        // at 125%.
        webView.setInitialScale(95)
        val settings = webView.settings
        settings.setTextZoom(125)
        settings.userAgentString =
            "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/128.0.0.0 Mobile Safari/537.36"
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = this.chromeClient
        val url = item.url
        val map = emptyMap<String, String>()

        webView.loadUrl(url, map)
        (binding.clickArea as View).setOnClickListener(NewsClickListener(clickHandler, item, 0))
    }

    public fun setCardHeightScale(scale: Float) {
        val view = this.itemView
        // For example, a 200 px default height with scale 1.5 gives 300; any fraction is truncated
        // by toInt.
        val height = (view.resources.getDimensionPixelSize(R.dimen.news_card_default_height) * scale).toInt()
        val layoutParams = view.layoutParams
        // Layout params are reassigned only when the height actually changes; a view with no
        // layout params ends in a NullPointerException.
        if (layoutParams == null || layoutParams.height != height) {
            val layoutParams2 = view.layoutParams
            if (layoutParams2 != null) {
                layoutParams2.height = height
                view.layoutParams = layoutParams2
            } else throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        }
    }
}
