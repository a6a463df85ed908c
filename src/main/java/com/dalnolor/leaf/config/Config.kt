/*
 * Builds one config text from sections written in a fixed order: General, Env, Host, Proxy, Proxy
 * Group and Rule, with General and Env fixed. The Host and Proxy sections are added only when
 * their lists are non-empty. Each entry is rendered by its own toConf. The Proxy Group section and
 * the rules always appear.
 */
package com.dalnolor.leaf.config

fun toConf(hosts: List<Host> = emptyList(), proxies: List<Proxy>, proxyGroup: ProxyGroup): String {
    return buildString {
        appendLine("[General]")
        appendLine("loglevel = error")
        appendLine("dns-server = 8.8.8.8, 8.8.4.4")
        appendLine()
        appendLine("[Env]")
        appendLine("HTTP_USER_AGENT = root-go3")
        appendLine()

        // With an empty hosts list the whole [Host] header is left out, not just written with no
        // entries.
        if (hosts.isNotEmpty()) {
            appendLine("[Host]")
            for (h in hosts) {
                appendLine(h.toConf())
            }
            appendLine()
        }

        if (proxies.isNotEmpty()) {
            // The Direct entry that the rules below route to is written only inside this block,
            // ahead of the user's proxies.
            appendLine("[Proxy]")
            appendLine("Direct = direct")
            appendLine()
            for (p in proxies) {
                appendLine(p.toConf())
            }
            appendLine()
        }

        appendLine("[Proxy Group]")
        appendLine(proxyGroup.toConf())
        appendLine()
        appendLine("[Rule]")
        appendLine("IP-CIDR, 127.0.0.1, Direct");
        appendLine("IP-CIDR, 239.255.255.250, Direct");
        appendLine("IP-CIDR, 239.255.255.251, Direct");
        appendLine("IP-CIDR, 255.255.255.255, Direct");
        appendLine("IP-CIDR, 10.0.0.0/8, Direct");
        appendLine("IP-CIDR, 192.168.0.0/16, Direct");
        appendLine("IP-CIDR, 172.16.0.0/12, Direct");
        appendLine("DOMAIN-SUFFIX, local, Direct");
        appendLine("DOMAIN-SUFFIX, lan, Direct");
        appendLine("DOMAIN-SUFFIX, cn, Direct");
        appendLine("DOMAIN-SUFFIX, ir, Direct");
        appendLine("GEOIP, cn, Direct");
        appendLine("GEOIP, ir, Direct");
        appendLine("EXTERNAL, site:cn, Direct");
        // The catch-all rule comes last and names the group by proxyGroup.id.
        appendLine("FINAL, ${proxyGroup.id}")

    }
}
