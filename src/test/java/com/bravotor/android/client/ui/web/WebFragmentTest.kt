/*
 * Robolectric tests of WebFragment on its own in an AppCompatActivity. Before each test, show
 * clears the global NewsCache and adds the fragment with a URL and source 3. The tests drive the
 * WebView's chrome client by hand and check the progress views, what NewsCache recorded via
 * recorded, the clipboard, and the intents that were started.
 */
package com.bravotor.android.client.ui.web

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.bravotor.android.client.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.NewsCache

@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {
    private val url = "https://news.example.org/story"
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * A fresh fragment and activity exist for each test, since JUnit creates a new instance per
     * test.
     */
    private val fragment = WebFragment()

    @Before
    fun show() {
        // NewsCache is global, so it is cleared here so that items from other tests are not
        // counted.
        NewsCache.items.clear()
        fragment.arguments = bundleOf("url" to url, "source" to 3)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * Each entry is reduced to a pair of URL and source for easy comparison.
     */
    private fun recorded() = NewsCache.items.map { it.url to it.source }

    /** Once the cookies are cleared the url loads with its progress shown, and is recorded once. */
    @Test
    fun loadsTheUrlWithProgressAndRecordsItOnce() {
        val binding = fragment.binding
        val chrome = shadowOf(binding.webView).webChromeClient
        assertEquals(url, shadowOf(binding.webView).lastLoadedUrl)

        // At 40%, the bar is visible and shows the same value as the percent text.
        chrome.onProgressChanged(binding.webView, 40)
        assertEquals(View.VISIBLE, binding.progressBar.visibility)
        assertEquals(40, binding.progressBar.progress)
        assertEquals("40%", binding.progressNum.text.toString())
        // Progress reaches 100 twice, but the page must be recorded only once.
        chrome.onProgressChanged(binding.webView, 100)
        chrome.onProgressChanged(binding.webView, 100)

        assertEquals(View.GONE, binding.progressNum.visibility)
        assertEquals(listOf(url to 3), recorded())
    }

    @Test
    fun anotherPageIsNotRecorded() {
        val webView = fragment.binding.webView
        // Only the URL from the arguments is recorded. Finishing a different page adds nothing.
        webView.loadUrl("https://news.example.org/other")
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)

        assertEquals(emptyList<Pair<String, Int>>(), recorded())
    }

    @Test
    fun menuCopiesOpensAndSharesTheUrl() {
        // The three menu items copy the URL, open it in a viewer, and share it.
        shadowOf(activity).clickMenuItem(R.id.option_web_item_1)
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())

        shadowOf(activity).clickMenuItem(R.id.option_web_item_2)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url, opened.action to opened.dataString)

        shadowOf(activity).clickMenuItem(R.id.option_web_item_3)
        // The share item starts a chooser, and the send intent with the URL as EXTRA_TEXT is
        // carried inside it as EXTRA_INTENT.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(url, shared.getStringExtra(Intent.EXTRA_TEXT))
    }
}
