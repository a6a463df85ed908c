/*
 * Returns the current Wi-Fi IPv4 address as dotted text, validating the context and the formatted
 * result.
 */
package com.dalnolor.leaf.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dalnolor.leaf.Checks;

public final class NetworkUtilsKt {
    public static final String getWifiIpv4Address(Context context) {
        Checks.requireParam(context, "context");
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        // getIpAddress returns 0 when there is no address, which formats as 0.0.0.0.
        String address = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        Checks.requireValue(address, "formatIpAddress(...)");
        return address;
    }
}
