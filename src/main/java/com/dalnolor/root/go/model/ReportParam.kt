/*
 * Serializable batch of EventParam records sent under a single client id.
 */
package com.dalnolor.root.go.model

import kotlinx.serialization.Serializable

@Serializable
data class ReportParam(
    val clientId: String,
    val events: List<EventParam>,
)
