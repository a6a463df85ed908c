package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.bravotor.android.client.ui.web.WebFragment

/** The web screen's page from its arguments: "url", and "source" (the EventParam source). */
class WebViewModel(handle: SavedStateHandle) : ViewModel() {
    @JvmField val url: String = handle["url"] ?: ""
    @JvmField val source: Int = handle["source"] ?: 0
}

interface WebViewCallback {
    fun onPageStarted(webView: WebView)

    fun onPageFinished(webView: WebView)

    fun onProgressChanged(webView: WebView, newProgress: Int)

    fun onPageHistoryUpdate(webView: WebView)
}

/** Reports a page's progress; below 100 the page is loading, at 100 it is loaded and in the history. */
class WebChromeClientImpl(private val callback: WebViewCallback) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        callback.onProgressChanged(view, newProgress)
        if (newProgress < 100) {
            callback.onPageStarted(view)
        } else {
            callback.onPageFinished(view)
            callback.onPageHistoryUpdate(view)
        }
    }
}

/** Once the cookies are cleared, the web screen loads its url. */
class CookieRemovalCallback(private val fragment: WebFragment, private val kind: Int) : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {
        fragment.binding.webView.loadUrl(fragment.webViewModel.url)
    }
}

object Extensions {
    @JvmStatic
    fun copyToClipboard(fragment: Fragment, label: String, text: String) {
        val clipboard = fragment.requireContext().getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    @JvmStatic
    fun openUrl(fragment: Fragment, url: String) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
