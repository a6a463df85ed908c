package com.leaf

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.TrafficStats
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowIoUtils
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowParcelFileDescriptor
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.io.FileDescriptor

// The host's VPN parts for every test (src/test/resources/robolectric.properties names them, so all
// tests share one sandbox: the stand-in libleafandroid.so can be loaded by one class loader only).

/** The device's part of a VPN: establish() gives a TUN descriptor (a file here). */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    lateinit var builder: VpnService.Builder

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder = builder

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder

    /** Like a device, refuses a package that is not installed. */
    @Implementation
    fun addDisallowedApplication(packageName: String): VpnService.Builder = builder.also {
        ApplicationProvider.getApplicationContext<Application>().packageManager.getApplicationInfo(packageName, 0)
    }

    @Implementation
    fun establish(): ParcelFileDescriptor? = tun?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_WRITE) }

    companion object {
        var tun: File? = File.createTempFile("tun", null)
    }
}

/** detachFd hands over the descriptor's number (the one open on the TUN file), as on a device. */
@Implements(ParcelFileDescriptor::class)
class ShadowTunDescriptor : ShadowParcelFileDescriptor() {
    @Implementation
    fun detachFd(): Int = File("/proc/self/fd").listFiles()!!
        .first { it.canonicalPath == ShadowVpnBuilder.tun!!.canonicalPath }.name.toInt()
}

/** The system's close of a descriptor: what each one was open on is kept (the file itself stays open here). */
@Implements(className = "libcore.io.IoUtils", isInAndroidSdk = false)
class ShadowClosingIoUtils : ShadowIoUtils() {
    companion object {
        val closed = mutableListOf<String>()

        @JvmStatic
        @Implementation
        fun closeQuietly(fd: FileDescriptor) {
            val number = FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }.getInt(fd)
            closed += File("/proc/self/fd/$number").canonicalPath
        }
    }
}

/** The app's traffic counters grow by 1000 bytes at each read. */
@Implements(TrafficStats::class)
class ShadowUidTraffic {
    companion object {
        private var bytes = 0L

        @JvmStatic
        @Implementation
        fun getUidRxBytes(uid: Int): Long = (bytes + 1000).also { bytes = it }

        @JvmStatic
        @Implementation
        fun getUidTxBytes(uid: Int): Long = bytes / 2
    }
}

/** The device parts a connect needs: VPN consent given, notifications allowed, Wi-Fi up, a TUN file. */
fun giveVpnHost(app: Application) {
    ShadowVpnBuilder.tun = File.createTempFile("tun", null)
    ShadowVpnService.setPrepareResult(null)
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    val wifi = ShadowNetworkCapabilities.newInstance()
    shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
}

/** Runs the main looper until done holds, failing after ten seconds. */
fun awaitMain(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
