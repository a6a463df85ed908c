/*
 * Models proxy groups that each render to one config line through toConf, in the form "id = kind,
 * proxy ids, key=value options". Static chooses among its proxies by a Method, and Failover
 * carries health-check settings that have defaults.
 */
package com.leaf.config

sealed interface ProxyGroup {
    val id: String
    val proxyIds: List<String>
    fun toConf(): String

    data class Static(
        override val id: String,
        override val proxyIds: List<String>,
        val method: Method,
    ) : ProxyGroup {
        /**
         * value is the exact text written after "method=" in the config line.
         */
        enum class Method(val value: String) {
            RANDOM_ONCE("random-once"),
            RANDOM("random"),
        }

        override fun toConf(): String {
            val sb = StringBuilder()
            sb.append("$id = static")
            // joinToString separates items with ", ", so ids ["a", "b"] give "a, b". An empty list
            // gives "id = static, , method=...".
            sb.append(", ${proxyIds.joinToString()}")
            sb.append(", method=${method.value}")
            return sb.toString()
        }
    }

    data class Failover(
        override val id: String,
        override val proxyIds: List<String>,
        val healthCheck: Boolean = false,
        val checkInterval: Int = 10,
        val failTimeout: Int = 3,
        val healthCheckTimeout: Int = 7,
        val healthCheckDelay: Int = 20,
    ) : ProxyGroup {
        override fun toConf(): String {
            val sb = StringBuilder()
            sb.append("$id = failover")
            sb.append(", ${proxyIds.joinToString()}")
            sb.append(", health-check=${healthCheck}")
            sb.append(", check-interval=${checkInterval}")
            sb.append(", fail-timeout=${failTimeout}")
            sb.append(", health-check-timeout=${healthCheckTimeout}")
            sb.append(", health-check-delay=${healthCheckDelay}")
            return sb.toString()
        }
    }
}
