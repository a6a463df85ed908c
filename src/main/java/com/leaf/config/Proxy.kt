/*
 * Models outbound proxies that each render one Proxy-section line via toConf, keyed by id. Leaf
 * and Trojan both emit trojan lines and append optional settings only when set. Leaf adds amux and
 * quic options to Trojan's. Shadowsocks always writes every field.
 */
package com.leaf.config

interface Proxy {

    val id: String

    fun toConf(): String

    data class Leaf(override val id: String, val host: String, val port: Int,
                    val password: String, val sni: String = "",
                    val ws: Boolean = false, val wsPath: String = "", val wsHost: String = "",
                    val amux: Boolean = false, val amuxCon: Int = 5, val amuxMax: Int = 10,
                    val quic: Boolean = false
    ): Proxy {
        override fun toConf(): String {
            val sb = StringBuilder("$id = trojan, $host, $port, password=$password")
            if(sni.isNotEmpty()) {
                sb.append(", sni=$sni")
            }

            // ws-path is written whenever ws is on, even if empty. ws-host depends only on being
            // non-empty, not on ws.
            if(ws) {
                sb.append(", ws=$ws, ws-path=$wsPath")
            }

            if(wsHost.isNotEmpty()) {
                sb.append(", ws-host=$wsHost")
            }

            if(amux) {
                // With amux on and defaults kept, this appends "amux=true, amux-con=5,
                // amux-max=10".
                sb.append(", amux=$amux, amux-con=$amuxCon, amux-max=$amuxMax")
            }

            if(quic) {
                sb.append(", quic=$quic")
            }
            return sb.toString()
        }

    }

    data class Trojan(override val id: String, val host: String, val port: Int, val password: String,
                      val sni: String = "",
                      val ws: Boolean = false, val wsPath: String = "", val wsHost: String = ""): Proxy {
        override fun toConf(): String {
            val sb = StringBuilder("$id = trojan, $host, $port, password=$password")
            if(sni.isNotEmpty()) {
                sb.append(", sni=$sni")
            }
            if(ws) {
                sb.append(", ws=$ws, ws-path=$wsPath")
            }
            if(wsHost.isNotEmpty()) {
                sb.append(", ws-host=$wsHost")
            }
            return sb.toString()
        }
    }

    class Shadowsocks(override val id: String, val host: String = "", val port: Int,
        val encryptMethod: String, val password: String): Proxy {
        override fun toConf(): String {
            // No field is optional here, so the default empty host yields "id = ss, , port, ...".
            return "$id = ss, $host, $port, encrypt-method=$encryptMethod, password=$password"
        }
    }
}
