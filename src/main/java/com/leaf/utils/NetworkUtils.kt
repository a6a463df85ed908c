package com.leaf.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter

/**
 * The device's Wi-Fi IPv4 address in dotted form, which VpnStartTask writes as the SOCKS interface.
 */
fun getWifiIpv4Address(context: Context): String {
    val wifiManager = context.getSystemService(WifiManager::class.java)
    return Formatter.formatIpAddress(wifiManager.connectionInfo.ipAddress)
}
