/*
 * Renders a host as "id = a, b", since joinTo defaults to a comma-space separator.
 */
package com.leaf.config

data class Host(val id: String, val ips: List<String>) {
    fun toConf() : String {
        val sb = StringBuilder()
        sb.append(id).append(" = ")
        ips.joinTo(sb)
        return sb.toString()
    }
}
