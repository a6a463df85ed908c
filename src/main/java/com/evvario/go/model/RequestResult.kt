/*
 * Serializable request outcome holding timestamp, domain name, message and response status code.
 */
package com.evvario.go.model

import kotlinx.serialization.Serializable

@Serializable
data class RequestResult(val timestamp: String, val domainName: String, val message: String, val responseStatusCode: Int)
