/*
 * Exposes a RootController through the VPN interface. isConnected parses a JSON config and applies
 * its servers with an empty blacklist. It then blocks the calling thread, polling status until it
 * is connected or the wait runs out. disconnect casts the controller to LeafRoot, so any other
 * controller type throws ClassCastException.
 */
package com.evvario;

import com.evvario.model.Config;
import com.evvario.utils.JsonUtils;

import root.VPN;

import kotlin.collections.SetsKt;
import kotlinx.serialization.json.Json;

public final class LeafVpnAdapter implements VPN
{
    public final RootController root;
    
    public LeafVpnAdapter(final RootController root) {
        super();
        this.root = root;
    }
    
    @Override
    public final void disconnect() {
        ((LeafRoot)this.root).leaf.disconnect();
    }
    
    @Override
    public final boolean isConnected(final String configJson) throws InterruptedException {
        configJson.getClass();
        Config config;
        try {
            final Json json = JsonUtils.json;
            config = json.decodeFromString(Config.Companion.serializer(), configJson);
        }
        catch (Throwable t) {
            // Any parse or serializer failure returns false without touching the current
            // connection.
            return false;
        }
        this.root.applyServers(config.getServers(), SetsKt.emptySet());
        int i;
        // wait up to ten seconds for the connection to come up
        for (i = 10; this.root.getStatus() != Root.Status.CONNECTED && i > 0; --i, Thread.sleep(1000L)) {}
        // The loop sleeps at most ten times, one second each, so the call blocks for about ten
        // seconds at worst and should stay off the main thread.
        return this.root.getStatus() == Root.Status.CONNECTED;
    }
}
