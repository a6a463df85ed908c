/*
 * Describes one alternative app (its name, website and Android store link) as a serializable
 * record.
 */
package com.dalnolor.root.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to an empty string, so JSON missing any key still decodes.
 */
@Serializable
data class Alternative(
    @SerialName("app_name") val appName: String = "",
    val website: String = "",
    @SerialName("app_store_android") val appStoreAndroid: String = ""
)
