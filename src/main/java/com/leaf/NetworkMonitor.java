/*
 * Turns ConnectivityManager events for VPN networks into the service's connection status.
 */
package com.leaf;

import android.net.ConnectivityManager;
import android.net.Network;

import kotlinx.coroutines.Job;

/**
 * This class manages network connectivity changes.
 */
public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public final LeafService service;

    public NetworkMonitor(LeafService service) {
        super();

        this.service = service;
    }

    @Override
    public final void onAvailable(Network network) {
        final var service = this.service;
        final Job job = service.connectJob;
        // CONNECTED is set only while a connect job is running, so a VPN network that appears with
        // no start in progress leaves status unchanged.
        if (job != null && job.isActive()) {
            service.mutableStatus.setValue(Leaf.Status.CONNECTED);
        }
    }

    @Override
    public final void onLost(Network network) {
        // Losing a VPN network always sets DISCONNECTED, whatever the current status.
        this.service.mutableStatus.setValue(Leaf.Status.DISCONNECTED);
    }
}
