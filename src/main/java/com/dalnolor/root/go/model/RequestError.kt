/*
 * Holds one failed request's details as a serializable, immutable value.
 */
package com.dalnolor.root.go.model

import kotlinx.serialization.Serializable

/**
 * Fields have no defaults, so decoding fails when any is missing.
 */
@Serializable
data class RequestError(
    val timestamp: String,
    val domainName: String,
    val message: String,
    val responseStatusCode: Int,
    val responseBody: String
)
