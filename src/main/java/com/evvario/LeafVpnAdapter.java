package com.evvario;

import com.evvario.model.Config;
import com.evvario.utils.JsonUtils;

import root.VPN;

import unnamed.jb0;
import unnamed.v90;
import unnamed.yv;
import unnamed.z3;

public final class LeafVpnAdapter implements VPN
{
    public final RootController root;
    
    public LeafVpnAdapter(final RootController root) {
        super();
        this.root = root;
    }
    
    /**
     * Throws ClassCastException unless the controller is a LeafRoot.
     */
    @Override
    public final void disconnect() {
        ((LeafRoot)this.root).leaf.disconnect();
    }
    
    /**
     * A null string throws NullPointerException, and a string that does not parse as a Config
     * returns false. Otherwise this blocks the calling thread, checking the status once a second
     * for up to ten seconds.
     */
    @Override
    public final boolean isConnected(final String s) throws InterruptedException {
        s.getClass();
        Config config;
        try {
            final v90 json = JsonUtils.json;
            final z3 serializersModule = json.b;
            config = (Config)json.a((jb0)Config.Companion.serializer(), s);
        }
        catch (Throwable t) {
            return false;
        }
        this.root.applyServers(config.getServers(), yv.j);
        int i;
        // wait up to ten seconds for the connection to come up
        for (i = 10; this.root.getStatus() != Root.Status.CONNECTED && i > 0; --i, Thread.sleep(1000L)) {}
        return i != 0;
    }
}
