/*
 * Serializable alternative-app record; snake_case JSON keys map to camelCase fields, each
 * defaulting to an empty string.
 */
package com.evvario.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Alternative(
    @SerialName("app_name") val appName: String = "",
    val website: String = "",
    @SerialName("app_store_android") val appStoreAndroid: String = ""
)
