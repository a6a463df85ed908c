/*
 * Runs the Leaf proxy engine behind the RootController contract. applyServers turns a server list
 * into Leaf host entries and proxy definitions. It puts every built proxy into one failover group
 * and passes that configuration, with the blacklist, to Leaf.connect. Disconnect and the traffic
 * and health flows go to the same Leaf instance; the flows are read once, in the constructor.
 * attach binds the controller's scope to a lifecycle and starts a coroutine in it.
 */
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
    /**
     * The received-traffic flow, taken from Leaf at construction; the getters return this same
     * object each time.
     */
    public final StateFlow usageRxFlow;
    public final StateFlow usageTxFlow;
    public final StateFlow healthFlow;
    
    public LeafRoot(final Context context, final Leaf leaf) {
        super(context);
        this.leaf = leaf;
        this.usageRxFlow = leaf.getUsageRxFlow();
        this.usageTxFlow = leaf.getUsageTxFlow();
        this.healthFlow = leaf.getHealthFlow();
    }
    
    /**
     * If the server has pinned IPs, this records them under a derived host tag and returns that
     * tag for the proxy to use; otherwise it returns the hostname unchanged. Example: tag
     * "trojan_0" with two IPs adds Host("trojan_0.host", ips) and returns "trojan_0.host". With an
     * empty list, nothing is added.
     */
    public static final String addHostEntry(final ArrayList<Host> hosts, final String tag, final String host, final List<String> ips) {
        if (ips.isEmpty()) {
            return host;
        }
        final String hostTag = tag.concat(".host");
        hosts.add(new Host(hostTag, ips));
        return hostTag;
    }
    
    /**
     * Builds a tag from the protocol and the server's position, e.g. "ss" at index 2 gives "ss_2".
     * It stays unique as long as indexes are unique.
     */
    public static final String protocolTag(final Config.Server server, final int index) {
        final StringBuilder sb = new StringBuilder();
        sb.append(server.getProtocol());
        sb.append("_");
        sb.append(index);
        return sb.toString();
    }
    
    /**
     * Rebuilds the whole Leaf configuration from scratch on each call and then connects. The Leaf
     * engine decides what happens to a connection that is already running.
     */
    @Override
    public final void applyServers(final List<Config.Server> servers, final Collection<String> blacklist) {
        // getClass serves as a null check on both arguments.
        servers.getClass();
        blacklist.getClass();
        int index = 0;
        final ArrayList<Host> hosts = new ArrayList<Host>();
        final ArrayList<Proxy> proxies = new ArrayList<Proxy>();
        final Iterator<Config.Server> iterator = servers.iterator();
        while (iterator.hasNext()) {
            final Config.Server server = iterator.next();
            final String protocol = server.getProtocol();
            // hash codes of "trojan", "ss" and "leaf"
            final int hashCode = protocol.hashCode();
            // The switch tests the hash first and confirms with equals, so a different string with
            // the same hash is not taken as a match.
            if (hashCode != -865292602) {
                if (hashCode != 3680) {
                    if (hashCode == 3317598 && protocol.equals("leaf")) {
                        final String tag = protocolTag(server, index);
                        final String host = addHostEntry(hosts, tag, server.getHost(), server.getIps());
                        final int port = server.getPort();
                        final String password = server.getPassword();
                        final String sni = server.getSni();
                        final boolean ws = server.getWs();
                        final String wsPath = server.getWsPath();
                        String wsHost = server.getWsHost();
                        // An empty wsHost falls back to the SNI value. The trojan branch applies
                        // the same rule.
                        if (wsHost.length() == 0) {
                            wsHost = server.getSni();
                        }
                        proxies.add(new Proxy.Leaf(tag, host, port, password, sni, ws, wsPath, wsHost, false, 5, 10, false));
                    }
                }
                else if (protocol.equals("ss")) {
                    // protocolTag is called twice with the same server and index, so the proxy tag
                    // and the host-entry prefix are the same string.
                    proxies.add(new Proxy.Shadowsocks(protocolTag(server, index), addHostEntry(hosts, protocolTag(server, index), server.getHost(), server.getIps()), server.getPort(), server.getEncryptMethod(), server.getPassword()));
                }
            }
            else if (protocol.equals("trojan")) {
                final String tag = protocolTag(server, index);
                final String host = addHostEntry(hosts, tag, server.getHost(), server.getIps());
                final int port = server.getPort();
                final String password = server.getPassword();
                final String sni = server.getSni();
                final boolean ws = server.getWs();
                final String wsPath = server.getWsPath();
                String wsHost;
                if ((wsHost = server.getWsHost()).length() == 0) {
                    wsHost = server.getSni();
                }
                proxies.add(new Proxy.Trojan(tag, host, port, password, sni, ws, wsPath, wsHost));
            }
            // The index advances for every server, including unknown protocols that add nothing.
            // Tags therefore keep list positions: for [ss, other, trojan] the tags are ss_0 and
            // trojan_2.
            ++index;
        }
        // Proxy ids are collected in server order, so the failover group lists them in the order
        // they were given.
        final ArrayList proxyIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(proxies, 10));
        final Iterator<Proxy> iterator2 = proxies.iterator();
        while (iterator2.hasNext()) {
            proxyIds.add(iterator2.next().getId());
        }
        // Every proxy built above goes into the single "proxy_group" failover group. With no
        // recognised servers, the group is empty.
        this.leaf.connect(ConfigKt.toConf(hosts, proxies, new ProxyGroup.Failover("proxy_group", proxyIds, false, 10, 3, 7, 20)), blacklist);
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
        // The scope is stored before the launch. The coroutine runs in the owner's lifecycleScope,
        // so it is cancelled when that lifecycle is destroyed.
        this.scope = LifecycleOwnerKt.getLifecycleScope(owner);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NewsLoadCoroutine(owner, this, null, 21));
    }
}
