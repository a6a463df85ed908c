/*
 * Checks the text toConf builds: fixed [General] and [Env] lines, a [Host] entry per host, Direct
 * followed by the given proxies, the group, and a fixed rule list ended by FINAL to the group.
 * Sections with nothing to list are left out.
 */
package com.leaf.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigTest {
    /**
     * The fixed rules toConf writes ahead of the FINAL line.
     */
    private val rules = """
        [Rule]
        IP-CIDR, 127.0.0.1, Direct
        IP-CIDR, 239.255.255.250, Direct
        IP-CIDR, 239.255.255.251, Direct
        IP-CIDR, 255.255.255.255, Direct
        IP-CIDR, 10.0.0.0/8, Direct
        IP-CIDR, 192.168.0.0/16, Direct
        IP-CIDR, 172.16.0.0/12, Direct
        DOMAIN-SUFFIX, local, Direct
        DOMAIN-SUFFIX, lan, Direct
        DOMAIN-SUFFIX, cn, Direct
        DOMAIN-SUFFIX, ir, Direct
        GEOIP, cn, Direct
        GEOIP, ir, Direct
        EXTERNAL, site:cn, Direct
    """.trimIndent()

    @Test
    fun writesHostsProxiesGroupAndRules() {
        val proxies = listOf(
            Proxy.Trojan("t", "t.example", 443, "pw", sni = "s.example", ws = true, wsPath = "/ws", wsHost = "h.example"),
            Proxy.Shadowsocks("s", "s.example", 8388, "aes-256-gcm", "sp"),
            Proxy.Leaf("l", "l.example", 443, "lp", amux = true, quic = true),
        )
        // The host's two addresses are joined with ", ", and RANDOM_ONCE is written as
        // method=random-once.
        val conf = toConf(listOf(Host("a.example", listOf("1.1.1.1", "2.2.2.2"))), proxies,
            ProxyGroup.Static("g", listOf("t", "s", "l"), ProxyGroup.Static.Method.RANDOM_ONCE))
        assertEquals("""
            [General]
            loglevel = error
            dns-server = 8.8.8.8, 8.8.4.4

            [Env]
            HTTP_USER_AGENT = root-go3

            [Host]
            a.example = 1.1.1.1, 2.2.2.2

            [Proxy]
            Direct = direct

            t = trojan, t.example, 443, password=pw, sni=s.example, ws=true, ws-path=/ws, ws-host=h.example
            s = ss, s.example, 8388, encrypt-method=aes-256-gcm, password=sp
            l = trojan, l.example, 443, password=lp, amux=true, amux-con=5, amux-max=10, quic=true

            [Proxy Group]
            g = static, t, s, l, method=random-once

        """.trimIndent() + "\n" + rules + "\nFINAL, g\n", conf)
    }

    @Test
    fun failoverGroupWithoutHostsOrProxiesLeavesTheirSectionsOut() {
        // With no hosts given and an empty proxy list, neither a [Host] nor a [Proxy] header is
        // written, not even for Direct. Turning health checks on adds four fixed timing options
        // after the members.
        val conf = toConf(proxies = emptyList(), group = ProxyGroup.Failover("f", listOf("a", "b"), healthCheck = true))
        assertFalse(conf.contains("[Host]") || conf.contains("[Proxy]\n"))
        assertTrue(conf.contains("[Proxy Group]\nf = failover, a, b, health-check=true, check-interval=10, " +
            "fail-timeout=3, health-check-timeout=7, health-check-delay=20\n\n[Rule]\n"))
        assertTrue(conf.endsWith("FINAL, f\n"))
    }
}
