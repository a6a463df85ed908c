package com.bravotor.android.client.ui

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.bravotor.android.client.R
import com.bravotor.android.client.ui.about.AboutFragment
import com.bravotor.android.client.ui.follow.FollowUsFragment
import com.bravotor.android.client.ui.privacy.PrivacyFragment
import com.google.android.material.navigation.NavigationView
import com.leaf.LeafService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlinx.coroutines.runBlocking
import unnamed.appPrefs
import java.io.File

/** The app as MainActivity starts it: launch, privacy, connection, and the drawer's screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * The device's part: MainActivity's Leaf binds to a running LeafService. DataStore keeps its one
     * instance for the whole test run: every test starts as a first run.
     */
    @Before
    fun firstRun() = runBlocking<Unit> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = Robolectric.buildService(LeafService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LeafService::class.java), service.onBind(Intent()))
        app.appPrefs.edit { it.clear() }
    }

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private val MainActivity.screen: Fragment
        get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /** Lets the main looper and DataStore's background reads run until the app reaches the destination. */
    private fun MainActivity.awaitDestination(id: Int) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (navController.currentDestination?.id == id) return
            Thread.sleep(10)
        }
        assertEquals(id, navController.currentDestination?.id)
    }

    /** Writes a picture of the activity's window to target/screenshots (the app's start command shows them). */
    private fun MainActivity.picture(name: String) {
        val decor = window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot.dir", "target/screenshots"), "$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
    }

    private fun MainActivity.openFromDrawer(id: Int) {
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(id, navController.currentDestination?.id)
    }

    // The launch screen, then privacy on the first run; once accepted, the connection screen, also on the next start
    @Test
    fun launchGoesToPrivacyOnFirstRunThenToConnection() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val first = controller.get()
        val shown = mutableListOf<Int>()
        first.navController.addOnDestinationChangedListener { _, destination, _ -> shown += destination.id }
        controller.start().postCreate(null).resume().visible()
        first.awaitDestination(R.id.privacyFragment)
        assertEquals(listOf(R.id.launchFragment, R.id.privacyFragment), shown)
        first.picture("privacy")

        first.screen.requireView().findViewById<View>(R.id.privacy_submit).performClick()
        first.awaitDestination(R.id.connectionFragment)
        first.picture("connection")
        assertNull(first.navController.previousBackStackEntry)

        val next = start()
        next.awaitDestination(R.id.connectionFragment)
        assertFalse(R.id.privacyFragment in next.navController.currentBackStack.value.map { it.destination.id })
    }

    // The policy link opens the web screen with the policy's address
    @Test
    fun privacyPolicyOpensWebScreen() {
        val activity = start()
        activity.awaitDestination(R.id.privacyFragment)
        val privacy = activity.screen as PrivacyFragment
        privacy.requireView().findViewById<View>(R.id.privacy_policy).performClick()
        activity.awaitDestination(R.id.webFragment)
        assertEquals(activity.getString(R.string.privacy_policy_url),
            activity.navController.currentBackStackEntry!!.arguments!!.getString("url"))
        // the policy was only read, not accepted: back returns to the privacy screen
        activity.navController.popBackStack()
        assertEquals(R.id.privacyFragment, activity.navController.currentDestination?.id)
    }

    // Each of the 14 follow-us buttons sends its own link out
    @Test
    fun followUsButtonsOpenTheirLinks() {
        val activity = start()
        activity.awaitDestination(R.id.privacyFragment)
        activity.openFromDrawer(R.id.followUsFragment)
        val view = (activity.screen as FollowUsFragment).requireView()
        val ids = intArrayOf(
            R.id.fb_en_visit, R.id.fb_es_visit, R.id.fb_fa_visit, R.id.fb_my_visit, R.id.fb_ru_visit, R.id.fb_zh_visit,
            R.id.ig_en_visit, R.id.ig_es_visit, R.id.ig_fa_visit, R.id.ig_my_visit, R.id.ig_ru_visit, R.id.ig_zh_visit,
            R.id.tg_id, R.id.yt_visit,
        )
        val links = activity.resources.getStringArray(R.array.follow_us_links)
        assertEquals(14, links.size)
        ids.forEachIndexed { index, id ->
            view.findViewById<View>(id).performClick()
            val sent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, sent.action)
            assertEquals(links[index], sent.dataString)
        }
        assertEquals(14, links.toSet().size)
    }

    // The drawer's about entry shows the about screen
    @Test
    fun aboutShows() {
        val activity = start()
        activity.awaitDestination(R.id.privacyFragment)
        activity.openFromDrawer(R.id.aboutFragment)
        val view = (activity.screen as AboutFragment).requireView()
        assertTrue(view.findViewById<View>(R.id.about_logo).isShown)
        assertEquals(activity.getString(R.string.title_about), activity.supportActionBar!!.title)
        activity.picture("about")
    }
}
