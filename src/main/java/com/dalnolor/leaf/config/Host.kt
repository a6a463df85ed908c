/*
 * Renders one host entry as its id and its comma-joined IPs, for example "h = x, y".
 */
package com.dalnolor.leaf.config

data class Host(val id: String, val ips: List<String>) {
    fun toConf() = "$id = ${ips.joinToString()}"
}
