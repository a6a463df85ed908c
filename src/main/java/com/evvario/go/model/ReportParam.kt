/*
 * Serializable batch tying one client id to its list of events.
 */
package com.evvario.go.model

import kotlinx.serialization.Serializable

@Serializable
data class ReportParam(
    val clientId: String,
    val events: List<EventParam>,
)
