/*
 * Drives Root, built as a LeafRoot around a real Leaf, under Robolectric: each test writes
 * config.json into a temporary folder, calls connect and waits on the main looper for the outcome.
 * setUp points the backend at that folder, gives the host its VPN parts, binds a real LeafService
 * and clears saved preferences. It then wraps the Leaf so that each connect call and its excluded
 * apps are recorded. Collectors started in setUp copy each status, error and alternative into
 * lists, so tests can assert whole sequences, including whether the Leaf was reached at all.
 */
package com.evvario

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.evvario.model.Alternative
import com.evvario.storage.CONFIG_KEY
import com.evvario.storage.rootPrefs
import com.leaf.Leaf
import com.leaf.LeafService
import com.leaf.awaitMain
import com.leaf.giveVpnHost
import com.leaf.health.HealthCheckState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The string holds backslash-n pairs rather than newlines, so once it is placed inside the served
 * JSON string they decode to real line breaks; the expected text is therefore CUSTOM with each
 * pair replaced by a newline.
 */
private const val CUSTOM = "[General]\\nloglevel = error\\n\\n[Proxy]\\nDirect = direct\\n\\n[Rule]\\nFINAL, Direct\\n"

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RootTest {
    /**
     * Each test gets a fresh folder, so a config.json served in one test is gone in the next.
     */
    @get:Rule
    val backend = TemporaryFolder()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * With Unconfined, each launched collector starts at once on the calling thread and handles
     * emissions where they happen, so the lists fill without waiting for a dispatcher.
     */
    private val recorder = CoroutineScope(Dispatchers.Unconfined)
    /**
     * Copy-on-write lists, because entries can be added from whichever thread emits while the test
     * thread reads them.
     */
    private val statuses = CopyOnWriteArrayList<Root.Status>()
    private val errors = CopyOnWriteArrayList<Root.Error>()
    private val alternatives = CopyOnWriteArrayList<Alternative>()
    /**
     * One entry per call that reached the Leaf's connect: the config text and the apps it was to
     * exclude.
     */
    private val handed = CopyOnWriteArrayList<Pair<String, Collection<String>>>()
    private lateinit var service: LeafService
    private lateinit var root: Root

    @Before
    fun setUp() {
        // The backend reads config.json from the folder this property names, so it is set before
        // any connect, pointing at the rule's temporary folder.
        System.setProperty("root.data", backend.root.path)
        Root.init("a key", false)
        giveVpnHost(app)
        val builder = Leaf.Builder().setHealthCheckEnabled(true)
        service = Robolectric.buildService(LeafService::class.java).create().get()
        // A bind to LeafService now returns this service's binder, so the Leaf's service
        // connection reaches the instance created above, the one tearDown stops.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LeafService::class.java), service.onBind(Intent()))
        // Starts each test with no saved config or blacklist.
        runBlocking { app.rootPrefs.edit { it.clear() } }

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val leaf = builder.build(activity.get())
        // The Leaf as built, noting what it is handed
        root = LeafRoot(app, object : Leaf by leaf {
            // Records before delegating, so a connect that fails inside the Leaf still shows up,
            // and an empty list proves the Leaf was never asked.
            override fun connect(config: String, excludedApps: Collection<String>) {
                handed += config to excludedApps
                leaf.connect(config, excludedApps)
            }
        })
        root.attach(activity.get())
        activity.start().resume()
        // Collecting the status flow first yields its current value, which is why the expected
        // status lists start with DISCONNECTED.
        recorder.launch { root.statusFlow.collect { statuses += it } }
        recorder.launch { root.errorFlow.collect { errors += it } }
        recorder.launch { root.serviceAlternativeFlow.collect { alternatives += it } }
        // Runs the main-looper work queued by binding and by the activity's start and resume, so
        // each test begins from a settled state.
        idle()
    }

    @After
    fun tearDown() {
        // Stops any VPN the test left running; cancelling the recorder ends the three collectors.
        service.stopVpn()
        recorder.cancel()
        System.clearProperty("root.data")
    }

    /**
     * Runs only what is already queued on the main looper; anything that finishes on another
     * thread is waited for with awaitMain, which polls.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /**
     * Overwrites the served config, so each connect reads what was served last.
     */
    private fun serve(config: String) = File(backend.root, "config.json").writeText(config)

    /**
     * Serves three servers, then waits in turn for the engine's health check, fires onAvailable on
     * every registered network callback as the VPN network appearing, and waits for CONNECTED.
     */
    private fun connected() {
        serve("""{"servers": [
            {"protocol": "trojan", "host": "t.example", "port": 443, "password": "tp", "sni": "s.example", "ws": true, "ws_path": "/ws"},
            {"protocol": "ss", "host": "s.example", "ips": ["192.0.2.1"], "port": 8388, "password": "sp", "encrypt_method": "aes-256-gcm"},
            {"protocol": "leaf", "host": "l.example", "port": 443, "password": "lp", "ws_host": "w.example"}],
            "alternatives": [{"app_name": "Other"}], "notice": "a notice", "data": "d1"}""")
        root.connect()
        awaitMain("engine") { root.healthFlow.value == HealthCheckState.Running(100) }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
        awaitMain("connected") { root.status == Root.Status.CONNECTED }
    }

    @Test
    fun connectFetchesConfigSavesItEncryptedAndConnectsLeafWithItsServers() {
        connected()

        assertEquals(listOf(Root.Status.DISCONNECTED, Root.Status.CONNECTING, Root.Status.CONNECTED), statuses)
        val (config, excluded) = handed.single()
        assertTrue(config, config.lines().containsAll(listOf(
            "ss_1.host = 192.0.2.1",
            "trojan_0 = trojan, t.example, 443, password=tp, sni=s.example, ws=true, ws-path=/ws, ws-host=s.example",
            "ss_1 = ss, ss_1.host, 8388, encrypt-method=aes-256-gcm, password=sp",
            "leaf_2 = trojan, l.example, 443, password=lp, ws-host=w.example",
            "FINAL, proxy_group")))
        // The group line is matched only up to its last member, because further options follow it.
        assertTrue(config, config.contains("proxy_group = failover, trojan_0, ss_1, leaf_2, "))
        assertTrue(excluded.isEmpty())
        // The stored value must not hold the server host as plain text; that is the only check
        // made on how it is stored.
        val stored = runBlocking { app.rootPrefs.data.first()[CONFIG_KEY] }!!
        assertFalse(stored.contains("t.example"))
        val saved = runBlocking { root.getConfig() }!!
        assertEquals(listOf("trojan", "ss", "leaf"), saved.servers.map { it.protocol })
        // The data field survives the round trip, while the served notice and alternative come
        // back empty.
        assertEquals(listOf("d1", "", "0"), listOf(saved.data, saved.notice, saved.alternatives.size.toString()))
    }

    @Test
    fun disconnectTakesRootBackToDisconnected() {
        connected()
        root.disconnect()
        awaitMain("disconnected") { root.status == Root.Status.DISCONNECTED }

        assertEquals(listOf(Root.Status.CONNECTED, Root.Status.DISCONNECTING, Root.Status.DISCONNECTED), statuses.takeLast(3))
        assertEquals(Root.Status.DISCONNECTED, root.statusFlow.value)
    }

    @Test
    fun unavailableServiceOrUnusableConfigNeverReachesLeaf() {
        // Unavailable with an alternative: that alternative is emitted and nothing is connected.
        serve("""{"service_availability": {"is_available": false, "has_alternative": true, "alternative": {"app_name": "Other", "website": "https://o.example"}}}""")
        root.connect()
        awaitMain("alternative") { alternatives.size == 1 }
        // Unavailable without an alternative: an empty Alternative is emitted even though a server
        // is listed.
        serve("""{"service_availability": {"is_available": false}, "servers": [{"protocol": "ss"}]}""")
        root.connect()
        awaitMain("empty alternative") { alternatives.size == 2 }
        // The counts are cumulative, so each wait ends on the error of its own connect. No servers
        // gives NO_PROXY_AVAILABLE. A custom config asked for without custom_config gives
        // INVALID_CONFIG. Text that is not JSON makes the backend's getConfig throw, which gives
        // GET_CONFIG_ERROR.
        for ((served, count) in listOf("{}" to 1, """{"use_custom_config": true}""" to 2, "not json" to 3)) {
            serve(served)
            root.connect()
            awaitMain(served) { errors.size == count }
        }

        assertEquals(listOf(Alternative("Other", "https://o.example"), Alternative()), alternatives)
        assertEquals(listOf(Root.Error.NO_PROXY_AVAILABLE, Root.Error.INVALID_CONFIG, Root.Error.GET_CONFIG_ERROR), errors)
        // The status never left DISCONNECTED in any of the five connects.
        assertEquals(listOf(Root.Status.DISCONNECTED), statuses)
        assertTrue(handed.isEmpty())
    }

    @Test
    fun customConfigGoesToLeafWithTheStoredBlacklistAndTheLauncherApps() {
        // Saved before the connect, so the blacklist has to come from storage.
        runBlocking { Root.saveBlacklist(app, setOf("com.example.blocked")) }
        serve("""{"use_custom_config": true, "custom_config": "$CUSTOM"}""")
        root.connect()
        awaitMain("custom config") { handed.isNotEmpty() }

        val blacklist = setOf("com.example.blocked", app.packageName)
        // The excluded apps are compared as a set, so their order is not tested; app.packageName
        // is added to the saved entry, and getBlacklist then returns that same pair.
        assertEquals(CUSTOM.replace("\\n", "\n") to blacklist, handed.single().let { it.first to it.second.toSet() })
        assertEquals(blacklist, runBlocking { Root.getBlacklist(app) })
    }
}
