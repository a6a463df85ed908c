/*
 * Exercises the Leaf controller and LeafService under Robolectric, with the host parts from
 * giveVpnHost. start builds the Leaf in an activity with health checks on, and either binds a real
 * LeafService or makes it unbindable. The tests then play the system's part by hand: the VPN
 * consent result, the notification permission answer and the VPN network's arrival. Status and
 * error emissions are recorded in lists so the whole sequence of a connect or a failure can be
 * asserted, and awaitMain covers work that finishes on other threads.
 */
package com.leaf

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.leaf.health.HealthCheckState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowVpnService
import java.io.File

/**
 * A minimal config: one direct proxy in a failover group that the FINAL rule points at. One test
 * drops its first line, so [General] is named only in a comment.
 */
private const val CONFIG = "[General]\nloglevel = error\n\n[Proxy]\nDirect = direct\n\n[Proxy Group]\n" +
    "proxy_group = failover, Direct\n\n[Rule]\nFINAL, proxy_group\n"

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LeafTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)
    /**
     * Unconfined collectors start at once and record each emission on the thread that makes it.
     */
    private val recorder = CoroutineScope(Dispatchers.Unconfined)
    private val statuses = mutableListOf<Leaf.Status>()
    private val errors = mutableListOf<Leaf.Error?>()
    private lateinit var activity: ActivityController<ComponentActivity>
    private lateinit var leaf: Leaf
    private var service: LeafService? = null

    @Before
    fun setUp() {
        giveVpnHost(app)
    }

    @After
    fun tearDown() {
        service?.stopVpn()
        recorder.cancel()
    }

    /** Builds the Leaf (health checks on) in an activity; a service bound when [bound]. */
    private fun start(data: Boolean = false, bound: Boolean = true) {
        // Data monitoring stays off unless asked for, so the usage flows move only in the test
        // that enables it.
        val builder = Leaf.Builder().setHealthCheckEnabled(true).setDataMonitorEnabled(data)
        if (bound) {
            service = Robolectric.buildService(LeafService::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, LeafService::class.java), service!!.onBind(Intent()))
        } else {
            // Makes binding to LeafService fail, the case reported as VPN_SERVICE_NOT_EXISTS.
            shadowOf(app).declareComponentUnbindable(ComponentName(app, LeafService::class.java))
        }
        activity = Robolectric.buildActivity(ComponentActivity::class.java).create()
        leaf = builder.build(activity.get())
        activity.start().resume()
        idle()
        // The collectors are launched after the idle, so each list starts from the status reached
        // once the activity is resumed.
        recorder.launch { leaf.statusFlow.collect { statuses += it } }
        recorder.launch { leaf.errorFlow.collect { errors += it } }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /** The system's VPN network appears: the callback LeafService registered hears it. */
    private fun vpnNetworkAppears() = shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }

    private fun connect(config: String = CONFIG) {
        // com.example.unknown is not installed, and the shadow builder's addDisallowedApplication
        // throws for such a package; the tests that connect with it still expect CONNECTED.
        leaf.connect(config, listOf("com.example.unknown"))
        idle()
    }

    /** The engine runs once its health check passes. */
    private fun engineRuns() = awaitMain("engine") { leaf.healthFlow.value == HealthCheckState.Running(100) }

    /**
     * The engine must pass its health check before the VPN network appears; only then is CONNECTED
     * expected.
     */
    private fun connected() {
        connect()
        engineRuns()
        vpnNetworkAppears()
        idle()
    }

    @Test
    fun connectAsksConsentThenReachesConnected() {
        start()
        // With notifications denied and prepare returning an intent, the connect asks for VPN
        // consent first and for the notification permission after it.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowVpnService.setPrepareResult(Intent("consent"))
        connect()
        val consent = shadowOf(activity.get()).nextStartedActivityForResult
        // Cleared before the result is delivered, so any later consent check finds consent given.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity.get()).receiveResult(consent.intent, Activity.RESULT_OK, null)
        val ask = shadowOf(activity.get()).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The answer is fed to the activity by hand, with the request code and permissions the
        // Leaf asked for.
        activity.get().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        engineRuns()
        vpnNetworkAppears()
        idle()

        assertEquals(listOf(Leaf.Status.DISCONNECTED, Leaf.Status.CONNECTING, Leaf.Status.CONNECTED), statuses)
        assertEquals(Leaf.Status.CONNECTED, leaf.status)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // The connect leaves a non-empty site.dat in the app's files folder.
        assertTrue(File(app.filesDir, "site.dat").readText().isNotEmpty())
        assertEquals(emptyList<Leaf.Error?>(), errors)
    }

    @Test
    fun disconnectGoesThroughDisconnecting() {
        start()
        connected()
        leaf.disconnect()
        idle()

        assertEquals(listOf(Leaf.Status.CONNECTED, Leaf.Status.DISCONNECTING, Leaf.Status.DISCONNECTED), statuses.takeLast(3))
        assertEquals(null, shadowOf(service).lastForegroundNotification)
        // Disconnecting removes the foreground notification and clears the service's connect job.
        assertTrue(service!!.connectJob == null)
    }

    @Test
    fun healthAndUsageFlowsMove() {
        start(data = true)
        connected()
        // The shadow traffic counter adds 1000 received bytes at each read and reports half the
        // running total as sent. So rx rises on every sample, and tx is positive after the first.
        // The flows carry the numbers as text, hence toLong.
        awaitMain("usage") { leaf.usageRxFlow.value.isNotEmpty() && leaf.usageTxFlow.value.isNotEmpty() }
        val rx = leaf.usageRxFlow.value
        awaitMain("more usage") { leaf.usageRxFlow.value != rx }

        assertTrue(leaf.usageRxFlow.value.toLong() > rx.toLong())
        assertTrue(leaf.usageTxFlow.value.toLong() > 0)
    }

    @Test
    fun controllerReportsWhatStopsAConnect() {
        start(bound = false)
        // With no service bound, each of the four connects stops at a different check and adds one
        // error: an empty config, then a valid config with the service unbindable, then a
        // cancelled consent, then no active network.
        connect("")
        connect()
        ShadowVpnService.setPrepareResult(Intent("consent"))
        connect()
        val consent = shadowOf(activity.get()).nextStartedActivityForResult
        shadowOf(activity.get()).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        ShadowVpnService.setPrepareResult(null)
        // The connect without an active network reports only NO_INTERNET, so it stops before the
        // step that found the service missing.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        connect()

        assertEquals(listOf(Leaf.Error.INVALID_CONFIG, Leaf.Error.VPN_SERVICE_NOT_EXISTS, Leaf.Error.NO_PERMISSION,
            Leaf.Error.NO_INTERNET), errors)
        assertEquals(Leaf.Status.DISCONNECTED, leaf.status)
    }

    @Test
    fun startTaskReportsUnusableConfigAndFailedStart() {
        start()
        // Each failure is reported, then the service stops: the next connect waits for that stop.
        connect("[Proxy]\nDirect = direct\n")
        awaitMain("invalid config") { errors.isNotEmpty() && service!!.connectJob == null }
        // The TUN descriptor that no engine takes is closed.
        assertTrue(ShadowVpnBuilder.tun!!.canonicalPath in ShadowClosingIoUtils.closed)
        // Here [General] appears only in a comment line, and the start fails with
        // START_LEAF_FAILED rather than INVALID_CONFIG.
        connect("# [General] is only named here\n" + CONFIG.substringAfter("\n"))
        awaitMain("failed start") { errors.size == 2 && service!!.connectJob == null }
        // With no TUN file, the shadow builder's establish gives null. This is reported as
        // CREATE_TUN_FAILED, and the service's status goes back to DISCONNECTED.
        ShadowVpnBuilder.tun = null
        connect()
        awaitMain("no tun") { errors.size == 3 && service!!.status.value == Leaf.Status.DISCONNECTED }

        assertEquals(listOf(Leaf.Error.INVALID_CONFIG, Leaf.Error.START_LEAF_FAILED, Leaf.Error.CREATE_TUN_FAILED), errors)
    }
}
