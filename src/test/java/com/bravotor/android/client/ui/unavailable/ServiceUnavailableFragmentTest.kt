/*
 * Robolectric tests that add ServiceUnavailableFragment to a plain AppCompatActivity with string
 * arguments. They check the message text and the two link buttons. show builds the bundle from
 * pairs and commits synchronously, so the binding is ready on return.
 */
package com.bravotor.android.client.ui.unavailable

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.bravotor.android.client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceUnavailableFragmentTest {
    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun show(vararg args: Pair<String, String>): ServiceUnavailableFragment {
        val fragment = ServiceUnavailableFragment()
        fragment.arguments = bundleOf(*args)
        // commitNow runs the transaction immediately, so the fragment's view exists before show
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** The message names the alternative, and each button opens its link. */
    @Test
    fun showsTheAlternativeAndOpensItsLinks() {
        val play = "https://play.google.com/store/apps/details?id=org.example.vpn"
        val site = "https://vpn.example.org/"
        val binding = show("alternative" to "Example VPN", "googlePlayLink" to play, "websiteLink" to site).binding

        assertEquals(activity.getString(R.string.service_unavailable_with_alternative, "Example VPN"), binding.message.text.toString())
        binding.visitGooglePlay.performClick()
        assertEquals(play, shadowOf(activity).nextStartedActivity.dataString)
        binding.visitWebsite.performClick()
        assertEquals(site, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun withoutAlternativeOrLinksOnlyTheMessageShows() {
        // With no arguments at all, the message without an alternative is shown and both link
        // buttons are hidden.
        val binding = show().binding

        assertEquals(activity.getString(R.string.service_unavailable_without_alternative), binding.message.text.toString())
        assertEquals(View.GONE, binding.visitGooglePlay.visibility)
        assertEquals(View.GONE, binding.visitWebsite.visibility)
    }
}
