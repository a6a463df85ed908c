/*
 * Builds the engine's configuration text in a fixed section order: General, Env, then Host and
 * Proxy only when their lists are non-empty, then the one proxy group and the rules. Each host,
 * proxy and group writes its own line through toConf. The group's id is reused as the FINAL
 * target, so unmatched traffic falls back to that group.
 */
package com.leaf.config

fun toConf(hosts: List<Host> = emptyList(), proxies: List<Proxy>, group: ProxyGroup) : String {
    val sb = StringBuilder()

    sb.append("[General]\n")
    sb.append("loglevel = error\n")
    sb.append("dns-server = 8.8.8.8, 8.8.4.4\n")
    sb.append("\n")
    sb.append("[Env]\n")
    sb.append("HTTP_USER_AGENT = root-go3\n")
    sb.append("\n")

    if (hosts.isNotEmpty()) {
        sb.append("[Host]\n")
        for(host in hosts) {
            sb.append(host.toConf()).append('\n')
        }
        sb.append('\n')
    }

    if (proxies.isNotEmpty()) {
        sb.append("[Proxy]\n")
        // The Direct entry, which every rule below except FINAL targets, is written only inside
        // this block.
        sb.append("Direct = direct\n\n")
        for(proxy in proxies) {
            sb.append(proxy.toConf()).append('\n')
        }
        sb.append('\n')
    }

    sb.append("[Proxy Group]\n")
    sb.append(group.toConf()).append("\n\n")

    sb.append("[Rule]\n")
    sb.append("IP-CIDR, 127.0.0.1, Direct\n")
    sb.append("IP-CIDR, 239.255.255.250, Direct\n")
    sb.append("IP-CIDR, 239.255.255.251, Direct\n")
    sb.append("IP-CIDR, 255.255.255.255, Direct\n")
    sb.append("IP-CIDR, 10.0.0.0/8, Direct\n")
    sb.append("IP-CIDR, 192.168.0.0/16, Direct\n")
    sb.append("IP-CIDR, 172.16.0.0/12, Direct\n")
    sb.append("DOMAIN-SUFFIX, local, Direct\n")
    sb.append("DOMAIN-SUFFIX, lan, Direct\n")

    sb.append("DOMAIN-SUFFIX, cn, Direct\n")
    sb.append("DOMAIN-SUFFIX, ir, Direct\n")
    sb.append("GEOIP, cn, Direct\n")
    sb.append("GEOIP, ir, Direct\n")
    sb.append("EXTERNAL, site:cn, Direct\n")

    // Traffic that matches no earlier rule goes to the group, referenced by its id.
    sb.append("FINAL, ").append(group.id).append('\n')

    return sb.toString()
}
