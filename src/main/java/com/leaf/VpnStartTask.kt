/*
 * Brings up the VPN tunnel for a LeafService and starts the Leaf engine on it. run registers the
 * socket-protect callback, establishes the TUN interface and rewrites the config's [General]
 * header to carry the tunnel descriptor and a SOCKS listener. It then writes the data files if
 * absent, launches the engine on the IO dispatcher and starts health checking. On each failure it
 * emits an error on the service's errorChannel, stops the VPN and returns.
 */
package com.leaf

import android.content.pm.PackageManager
import android.os.ParcelFileDescriptor
import android.system.Os
import com.leaf.health.HealthCheckState
import com.leaf.utils.getWifiIpv4Address
import com.bravotor.android.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val SECTION_GENERAL = "[General]"

class VpnStartTask(
    private val service: LeafService,
    private val excludedApps: Collection<String>,
    private val config: String,
) {
    suspend fun run(scope: CoroutineScope) {
        // VPN protected socket connections
        LeafJni.instance.leafSetProtectSocketCallback(service, "protectSocket")

        val builder =
            service.Builder()
                .setSession("leaf")
                .addAddress("10.255.0.1", 24)
                .addDnsServer("1.1.1.1")
                .addRoute("0.0.0.0", 0)
        // An app that is not installed throws NameNotFoundException and is skipped, so one unknown
        // package does not stop the tunnel from being built.
        for (packageName in excludedApps) {
            try {
                builder.addDisallowedApplication(packageName)
            } catch (e: PackageManager.NameNotFoundException) {
                continue
            }
        }
        val vpnInterface = builder.establish()
        if (vpnInterface == null) {
            service.errorChannel.emit(Leaf.Error.CREATE_TUN_FAILED)
            service.stopVpn()
            return
        }
        // After detachFd the interface object no longer closes the descriptor; its number is
        // handed to the engine through the config text.
        val tunFd = vpnInterface.detachFd()

        // The [General] header is replaced by one that carries the TUN and SOCKS settings
        val socksConfig =
            if (config.contains(SECTION_GENERAL)) {
                val ip = getWifiIpv4Address(service)
                val generalSection = (
                    """
                    [General]
                    ${"tun-fd = $tunFd"}
                    ${"socks-interface = $ip"}
                    socks-port = 1181
                """.trimIndent()
                )
                // Only the first [General] occurrence is replaced; the lines after it in the
                // user's section stay under the new header.
                val index = config.indexOf(SECTION_GENERAL)
                config.replaceRange(index, index + SECTION_GENERAL.length, generalSection)
            } else {
                ""
            }
        // A config without a [General] section ends up here; no engine takes the descriptor.
        if (socksConfig.isEmpty()) {
            // adoptFd takes back ownership of the detached descriptor so that close releases it.
            ParcelFileDescriptor.adoptFd(tunFd).close()
            service.errorChannel.emit(Leaf.Error.INVALID_CONFIG)
            service.stopVpn()
            return
        }

        val files = service.filesDir.list()
        // If list returns null, neither data file is written.
        if (files != null && !files.contains("site.dat")) {
            service.writeAssetFile("site.dat", R.raw.site)
        }
        if (files != null && !files.contains("geo.mmdb")) {
            service.writeAssetFile("geo.mmdb", R.raw.geo)
        }

        Os.setenv("ASSET_LOCATION", service.filesDir.absolutePath, true)

        // leafStart runs in its own coroutine, and a nonzero result counts as failure; run does
        // not wait for it, so health checking starts at once.
        scope.launch(Dispatchers.IO) {
            if (LeafJni.instance.leafStart(socksConfig) != 0) {
                service.errorChannel.emit(Leaf.Error.START_LEAF_FAILED)
                service.stopVpn()
            }
        }
        service.healthState.value = HealthCheckState.Pending
        service.healthChecker?.start(socksConfig)
    }
}
