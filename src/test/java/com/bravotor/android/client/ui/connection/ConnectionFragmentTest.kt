/*
 * Robolectric tests of the connection screen inside MainActivity. setUp writes the server config
 * into the folder named by root.data and runs WorkManager synchronously. It creates the
 * LeafService after the Leaf settings are made, routes binding to that service, stores privacy
 * acceptance, clears NewsCache, and waits until the connection screen shows. connect is the shared
 * path to a connected state. It clicks the toggle, waits for the health check to reach
 * Running(100), and then tells every registered network callback that a network is available.
 * After that the tests check the toggle, gauge, sheet, menu, news cards, database rows,
 * reports.jsonl and navigation arguments. tearDown stops the VPN and clears the property.
 */
package com.bravotor.android.client.ui.connection

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.bravotor.android.client.App
import com.bravotor.android.client.R
import com.bravotor.android.client.ui.MainActivity
import com.evvario.Root
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.leaf.Leaf
import com.leaf.LeafService
import com.leaf.awaitMain
import com.leaf.giveVpnHost
import com.leaf.health.HealthCheckState
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import unnamed.NewsCache
import unnamed.NewsPreviewHolder
import unnamed.PrivacyViewModel
import unnamed.appPrefs
import java.io.File

/** The connection screen in MainActivity, connecting through Root and Leaf to the root stand-in's config. */
@RunWith(RobolectricTestRunner::class)
class ConnectionFragmentTest {
    /**
     * This folder becomes root.data, holding config.json and the reports.jsonl the report worker
     * writes.
     */
    @get:Rule
    val data = TemporaryFolder()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)
    /**
     * The two news URLs are listed in this order so that the ids read back from news_entry, sorted
     * by id, match them.
     */
    private val news = listOf("https://news.example.org/a", "https://news.example.org/b")
    /**
     * This is the config's redirect_url, which the landing-page menu item must open.
     */
    private val landing = "https://landing.example.org/"
    /**
     * service and activity are lateinit because setUp creates them.
     */
    private lateinit var service: LeafService
    private lateinit var activity: MainActivity

    /** The server's config (an ss server, the landing page, two news), and the device's VPN parts. */
    @Before
    fun setUp() = runBlocking<Unit> {
        System.setProperty("root.data", data.root.path)
        val server = JSONObject().put("protocol", "ss").put("host", "proxy.example.org").put("port", 8388)
            .put("password", "secret").put("encrypt_method", "chacha20-ietf-poly1305")
        // The config has one entry in servers, plus redirect_url and the news array.
        File(data.root, "config.json").writeText(JSONObject().put("servers", JSONArray().put(server))
            .put("redirect_url", landing).put("news", JSONArray(news)).toString())
        // SynchronousExecutor runs enqueued work on the calling thread, so the report worker's
        // work ends before enqueue returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        giveVpnHost(app)
        // The service reads the Leaf's settings when it is created: as MainActivity's Leaf sets them.
        Leaf.Builder().setHealthCheckEnabled(true).setDataMonitorEnabled(true)
        // The service is created only after the Leaf settings above are made.
        service = Robolectric.buildService(LeafService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LeafService::class.java), service.onBind(Intent()))
        app.appPrefs.edit { it[PrivacyViewModel.ACCEPTED] = true }
        // NewsCache is a global object shared by every test, so it is cleared before asserting on
        // its items.
        NewsCache.items.clear()
        // Privacy acceptance and the config are already in place when the activity is built.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitMain("connection screen") { activity.navController.currentDestination?.id == R.id.connectionFragment }
    }

    @After
    fun tearDown() {
        // The VPN is stopped so the service does not stay running into the next test.
        service.stopVpn()
        System.clearProperty("root.data")
    }


    /**
     * The fragment is looked up again on every access, so it always reflects the current
     * destination.
     */
    private val screen get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!

    /** The toggle's click, then the device's part: once the engine runs, the VPN network appears. */
    private fun connect(screen: ConnectionFragment) {
        screen.binding.switchSheet.toggle.performClick()
        awaitMain("engine") { screen.root.healthFlow.value == HealthCheckState.Running(100) }
        // Every registered callback gets the same network, id 7, standing for the VPN network
        // appearing on the device.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
        awaitMain("connected") { screen.root.status == Root.Status.CONNECTED }
    }

    /** The toggle connects and disconnects through Root; status, gauge, sheet and menu follow. */
    @Test
    fun toggleConnectsAndDisconnects() {
        val screen = screen as ConnectionFragment
        val sheet = screen.binding.switchSheet
        assertEquals(activity.getString(R.string.connection_connect), sheet.toggle.text.toString())
        // While disconnected, a click on the drag handle leaves the sheet collapsed.
        sheet.dragHandle.performClick()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, screen.switchController.behavior.state)

        connect(screen)
        awaitMain("status shown") { sheet.toggle.text.toString() == activity.getString(R.string.connection_disconnect) }
        assertTrue(screen.landingPageMenuItem.isVisible)
        // Once connected, the gauge shows the health value 100 with its marker drawn.
        assertEquals(100, sheet.healthCheckGauge.currentValue)
        assertTrue(sheet.healthCheckGauge.markerVisible)
        // The same handle click that did nothing before now expands the sheet.
        sheet.dragHandle.performClick()
        awaitMain("sheet expanded") { screen.switchController.behavior.state == BottomSheetBehavior.STATE_EXPANDED }

        sheet.toggle.performClick()
        awaitMain("disconnected") { screen.root.status == Root.Status.DISCONNECTED }
        awaitMain("status shown") { sheet.toggle.text.toString() == activity.getString(R.string.connection_connect) }
        assertFalse(screen.landingPageMenuItem.isVisible)
        // Disconnecting brings the sheet back to collapsed on its own.
        awaitMain("sheet collapsed") { screen.switchController.behavior.state == BottomSheetBehavior.STATE_COLLAPSED }

        // clickMenuItem fires the item even though it is hidden after disconnect. It must open the
        // web screen with the landing URL and source 1.
        shadowOf(activity).clickMenuItem(R.id.menu_open_landing_page)
        awaitMain("landing page") { activity.navController.currentDestination?.id == R.id.webFragment }
        val args = activity.navController.currentBackStackEntry!!.arguments!!
        assertEquals(landing to 1, args.getString("url") to args.getInt("source"))
    }

    /** The config's news show as cards; a loaded preview and the ids are kept, a click opens the page. */
    @Test
    fun newsShowAsCardsThatOpenTheWebScreen() {
        val screen = screen as ConnectionFragment
        connect(screen)
        val list = screen.binding.newsList
        awaitMain("cards") { list.findViewHolderForAdapterPosition(0) != null }
        // There is one card per news entry in the config.
        assertEquals(2, screen.newsAdapter.itemCount)
        val card = list.findViewHolderForAdapterPosition(0) as NewsPreviewHolder
        val webView = card.views.webView
        assertEquals(news[0], shadowOf(webView).lastLoadedUrl)

        // A progress of 100 counts as loaded. The entry is then kept in NewsCache with source 2,
        // and the chrome client is removed so later progress calls cannot reach it.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        assertEquals(listOf(news[0] to 2), NewsCache.items.map { it.url to it.source })
        assertNull(shadowOf(webView).webChromeClient)
        // Both news URLs are stored as ids in news_entry, even though only the first card's
        // preview was loaded.
        val seen = (app as App).db.openHelper.readableDatabase.query("SELECT id FROM news_entry ORDER BY id").use {
            // generateSequence stops at the first null, which is returned once the cursor has no
            // more rows.
            generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
        }
        assertEquals(news, seen)

        card.views.clickArea.performClick()
        awaitMain("news page") { activity.navController.currentDestination?.id == R.id.webFragment }
        val args = activity.navController.currentBackStackEntry!!.arguments!!
        // Opening a card passes source 3, while the preview recorded above used source 2.
        assertEquals(news[0] to 3, args.getString("url") to args.getInt("source"))

        // Back on the connection screen, the kept events go to the report worker.
        activity.navController.popBackStack()
        val reports = File(data.root, "reports.jsonl")
        // reports.jsonl must reach two lines, and the news event is expected on the second.
        awaitMain("news report") { reports.isFile && reports.readLines().size == 2 }
        val event = JSONObject(reports.readLines()[1]).getJSONArray("events").getJSONObject(0)
        assertEquals(news[0] to 2, event.getString("url") to event.getInt("source"))
        // NewsCache is emptied once its events are handed to the worker.
        assertEquals(0, NewsCache.items.size)
    }

    /** Root's errors show as a toast; an unavailable service opens the unavailable screen with its alternative. */
    @Test
    fun errorsShowAndAnUnavailableServiceOpensItsScreen() {
        val screen = screen as ConnectionFragment
        val config = File(data.root, "config.json")
        // A config with no servers must fail with NO_PROXY_AVAILABLE.
        config.writeText("{}")
        screen.binding.switchSheet.toggle.performClick()
        awaitMain("error") { ShadowToast.getTextOfLatestToast() != null }
        // The message is looked up by the enum's ordinal, so connection_errors must list its
        // strings in Root.Error order.
        assertEquals(activity.resources.getStringArray(R.array.connection_errors)[Root.Error.NO_PROXY_AVAILABLE.ordinal],
            ShadowToast.getTextOfLatestToast())

        // The alternative has a name and a website but no Play link, which is why googlePlayLink
        // is expected to arrive as an empty string.
        val alternative = JSONObject().put("app_name", "Example VPN").put("website", "https://vpn.example.org/")
        config.writeText(JSONObject().put("service_availability", JSONObject().put("is_available", false)
            .put("has_alternative", true).put("alternative", alternative)).toString())
        screen.binding.switchSheet.toggle.performClick()
        awaitMain("unavailable screen") { activity.navController.currentDestination?.id == R.id.serviceUnavailableFragment }
        val args = activity.navController.currentBackStackEntry!!.arguments!!
        assertEquals(listOf("Example VPN", "", "https://vpn.example.org/"),
            listOf("alternative", "googlePlayLink", "websiteLink").map { args.getString(it) })
        // Opening the unavailable screen leaves Root disconnected.
        assertEquals(Root.Status.DISCONNECTED, screen.root.status)
    }
}
