/*
 * Serializable result holding just two required strings: a timestamp and a message.
 */
package com.dalnolor.root.go.model

import kotlinx.serialization.Serializable

@Serializable
data class VerifyResult(
    val timestamp: String,
    val message: String,
)
