package com.leaf

import android.app.Application
import android.net.TrafficStats
import android.net.VpnService
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowParcelFileDescriptor
import java.io.File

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
