/*
 * Models proxy entries as a sealed set of three kinds, each turning its fields into one config
 * line that the config builder appends under [Proxy]. Shadowsocks writes all of its fields every
 * time. Trojan and Leaf share the same trojan prefix and add optional keys only when those keys
 * are set, and Leaf adds amux and quic keys.
 */
package com.dalnolor.leaf.config

sealed interface Proxy {
    val id : String
    fun toConf() : String

    class Shadowsocks(
        override val id: String,
        val host: String = "",
        val port: Int,
        val encryptMethod: String,
        val password: String
    ) :Proxy{
        override fun toConf() =  "$id = ss, $host, $port, encrypt-method=$encryptMethod, password=$password"
    }

    data class Trojan(
        override val id: String,
        val host: String,
        val port: Int,
        val password: String,
        val sni: String = "",
        val ws: Boolean = false,
        val wsPath: String = "",
        val wsHost: String = "",
    ) :Proxy{
        override fun toConf() = buildString {
            append("$id = trojan, $host, $port, password=$password" )

            if (sni.isNotEmpty())
                append(", sni=$sni" )

            // The ws-path key follows ws even when wsPath is empty. The ws-host check is separate
            // from ws, so ws-host is written whenever wsHost is non-empty.
            if (ws)
                append(", ws=$ws, ws-path=$wsPath" )

            if (wsHost.isNotEmpty())
                append(", ws-host=$wsHost" )
        }
    }

    data class Leaf(
        override val id: String,
        val host: String,
        val port: Int,
        val password: String,
        val sni: String = "",
        val ws: Boolean = false,
        val wsPath: String = "",
        val wsHost: String = "",
        val amux: Boolean = false,
        val amuxCon: Int = 5,
        val amuxMax: Int = 10,
        val quic: Boolean = false,
    ) :Proxy{
        override fun toConf() = buildString {
            // Leaf also uses the trojan keyword. For example, id "a", host "h", port 443, password
            // "p" and amux true give "a = trojan, h, 443, password=p, amux=true, amux-con=5,
            // amux-max=10".
            append("$id = trojan, $host, $port, password=$password" )

            if (sni.isNotEmpty())
                append(", sni=$sni" )

            if (ws)
                append(", ws=$ws, ws-path=$wsPath" )

            if (wsHost.isNotEmpty())
                append(", ws-host=$wsHost" )

            if (amux)
                append(", amux=$amux, amux-con=$amuxCon, amux-max=$amuxMax")

            if (quic)
                append(", quic=$quic")
        }
    }
}
