package com.evvario;

import android.content.Context;

import com.leaf.Leaf;
import com.leaf.config.ConfigKt;
import com.leaf.config.Host;
import com.leaf.config.Proxy;
import com.leaf.config.ProxyGroup;
import com.evvario.model.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.StateFlow;

import unnamed.NewsLoadCoroutine;

public final class LeafRoot extends RootController
{
    public final Leaf leaf;
    public final StateFlow usageRxFlow;
    public final StateFlow usageTxFlow;
    public final StateFlow healthFlow;
    
    /**
     * The three flows are read from leaf once, here, and the getters return those same instances
     * for this object's lifetime.
     */
    public LeafRoot(final Context context, final Leaf leaf) {
        super(context);
        this.leaf = leaf;
        this.usageRxFlow = leaf.getUsageRxFlow();
        this.usageTxFlow = leaf.getUsageTxFlow();
        this.healthFlow = leaf.getHealthFlow();
    }
    
    /**
     * With no IPs, this returns the plain host and adds nothing. Otherwise it adds a Host entry
     * under the tag plus ".host", for example "ss_2.host", and returns that tag so the proxy
     * points at it.
     */
    public static final String addHostEntry(final ArrayList<Host> list, final String s, final String s2, final List<String> list2) {
        if (list2.isEmpty()) {
            return s2;
        }
        final String hostTag = s.concat(".host");
        list.add(new Host(hostTag, list2));
        return hostTag;
    }
    
    /**
     * Builds the protocol, an underscore and the list index; the third server with protocol "ss"
     * yields "ss_2".
     */
    public static final String protocolTag(final Config.Server server, final int i) {
        final StringBuilder sb = new StringBuilder();
        sb.append(server.getProtocol());
        sb.append("_");
        sb.append(i);
        return sb.toString();
    }
    
    @Override
    public final void applyServers(final List<Config.Server> list, final Collection<String> collection) {
        list.getClass();
        collection.getClass();
        int n = 0;
        final ArrayList<Host> list2 = new ArrayList<Host>();
        final ArrayList<Proxy> list3 = new ArrayList<Proxy>();
        final Iterator<Config.Server> iterator = list.iterator();
        while (iterator.hasNext()) {
            final Config.Server server = iterator.next();
            final String protocol = server.getProtocol();
            // hash codes of "trojan", "ss" and "leaf"
            final int hashCode = protocol.hashCode();
            if (hashCode != -865292602) {
                if (hashCode != 3680) {
                    if (hashCode == 3317598 && protocol.equals("leaf")) {
                        final String protocolTag = protocolTag(server, n);
                        final String addHostEntry = addHostEntry(list2, protocolTag(server, n), server.getHost(), server.getIps());
                        final int port = server.getPort();
                        final String password = server.getPassword();
                        final String sni = server.getSni();
                        final boolean ws = server.getWs();
                        final String wsPath = server.getWsPath();
                        String wsHost = server.getWsHost();
                        // An empty WebSocket host falls back to the SNI value.
                        if (wsHost.length() == 0) {
                            wsHost = server.getSni();
                        }
                        list3.add(new Proxy.Leaf(protocolTag, addHostEntry, port, password, sni, ws, wsPath, wsHost, false, 5, 10, false));
                    }
                }
                else if (protocol.equals("ss")) {
                    list3.add(new Proxy.Shadowsocks(protocolTag(server, n), addHostEntry(list2, protocolTag(server, n), server.getHost(), server.getIps()), server.getPort(), server.getEncryptMethod(), server.getPassword()));
                }
            }
            else if (protocol.equals("trojan")) {
                final String protocolTag3 = protocolTag(server, n);
                final String addHostEntry3 = addHostEntry(list2, protocolTag(server, n), server.getHost(), server.getIps());
                final int port3 = server.getPort();
                final String password3 = server.getPassword();
                final String sni2 = server.getSni();
                final boolean ws = server.getWs();
                final String wsPath2 = server.getWsPath();
                String s2;
                if ((s2 = server.getWsHost()).length() == 0) {
                    s2 = server.getSni();
                }
                list3.add(new Proxy.Trojan(protocolTag3, addHostEntry3, port3, password3, sni2, ws, wsPath2, s2));
            }
            ++n;
        }
        // Proxy ids are collected in server-list order and placed in the failover group
        // "proxy_group", so reordering the servers reorders the group.
        final ArrayList list4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(list3, 10));
        final Iterator<Proxy> iterator2 = list3.iterator();
        while (iterator2.hasNext()) {
            list4.add(iterator2.next().getId());
        }
        this.leaf.connect(ConfigKt.toConf(list2, list3, (ProxyGroup)new ProxyGroup.Failover("proxy_group", list4, false, 10, 3, 7, 20)), (Collection)collection);
    }
    
    @Override
    public final void disconnect() {
        this.leaf.disconnect();
    }
    
    @Override
    public final StateFlow getHealthFlow() {
        return this.healthFlow;
    }
    
    @Override
    public final StateFlow getUsageRxFlow() {
        return this.usageRxFlow;
    }
    
    @Override
    public final StateFlow getUsageTxFlow() {
        return this.usageTxFlow;
    }
   
    @Override
    public final void attach(final LifecycleOwner owner) {
        // Each call replaces the stored scope and launches one more NewsLoadCoroutine tied to the
        // owner.
        this.scope = LifecycleOwnerKt.getLifecycleScope(owner);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NewsLoadCoroutine(owner, this, null, 21));
    }
}
