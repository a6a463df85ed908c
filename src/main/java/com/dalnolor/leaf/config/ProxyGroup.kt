/*
 * Models proxy groups and turns each into one config line of the form id, equals sign, group kind,
 * member proxy ids joined by commas, then comma-separated key=value options.
 */
package com.dalnolor.leaf.config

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
         * For example, Static("a", listOf("p1", "p2"), RANDOM) renders "a = static, p1, p2,
         * method=random"; an empty proxyIds list leaves ", , " in the line.
         */
        override fun toConf(): String =
            "$id = static" +
                ", ${proxyIds.joinToString(", ")}" +
                ", method=${method.value}"

        enum class Method(val value: String) {
            RANDOM_ONCE("random-once"),
            RANDOM("random"),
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
        /**
         * Every option is written, defaults included, so the line is never shorter than the seven
         * fields.
         */
        override fun toConf(): String =
            "$id = failover" +
                ", ${proxyIds.joinToString(", ")}" +
                ", health-check=$healthCheck" +
                ", check-interval=$checkInterval" +
                ", fail-timeout=$failTimeout" +
                ", health-check-timeout=$healthCheckTimeout" +
                ", health-check-delay=$healthCheckDelay"
    }
}
