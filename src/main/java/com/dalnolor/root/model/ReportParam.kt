/*
 * Serializable payload pairing one clientId with its list of EventParam entries.
 */
package com.dalnolor.root.model

import kotlinx.serialization.Serializable

@Serializable
data class ReportParam(
    val clientId: String,
    val events: List<EventParam>
)
