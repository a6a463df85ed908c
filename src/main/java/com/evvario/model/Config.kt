package com.evvario.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

typealias Server = Config.Server

/**
 * The config the backend serves. Every field defaults to empty, and the service to available, so
 * JSON missing any key still decodes.
 */
@Serializable
data class Config(
    val servers: List<Server> = emptyList(),
    @SerialName("use_custom_config") val useCustomConfig: Boolean = false,
    @SerialName("custom_config") val customConfig: String = "",
    @SerialName("service_availability") val serviceAvailability: ServiceAvailability = ServiceAvailability(),
    val alternatives: List<Alternative> = emptyList(),
    val notice: String = "",
    @SerialName("redirect_url") val redirectUrl: String = "",
    val data: String = "",
    /** The pages the connection screen shows as news cards (their urls). */
    val news: List<String> = emptyList(),
) {
    /**
     * protocol is "trojan", "ss" or "leaf"; ips, when given, are what host resolves to.
     */
    @Serializable
    data class Server(
        val protocol: String = "",
        val host: String = "",
        val ips: List<String> = emptyList(),
        val port: Int = 0,
        val password: String = "",
        val sni: String = "",
        val ws: Boolean = false,
        @SerialName("ws_path") val wsPath: String = "",
        @SerialName("ws_host") val wsHost: String = "",
        @SerialName("encrypt_method") val encryptMethod: String = "",
    )

    @Serializable
    data class ServiceAvailability(
        @SerialName("is_available") val isAvailable: Boolean = true,
        @SerialName("has_alternative") val hasAlternative: Boolean = false,
        val alternative: Alternative = Alternative(),
    )
}
