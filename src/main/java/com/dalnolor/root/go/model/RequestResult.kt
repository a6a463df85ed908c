/*
 * Serializable result with a timestamp, domain name, message and integer status code, all
 * required.
 */
package com.dalnolor.root.go.model

import kotlinx.serialization.Serializable

@Serializable
data class RequestResult(
    val timestamp: String,
    val domainName: String,
    val message: String,
    val responseStatusCode: Int,
)
