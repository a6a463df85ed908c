/*
 * A health check is either Pending, or Running with an integer healthyRate.
 */
package com.dalnolor.leaf.health

sealed interface HealthCheckState {
    data object Pending : HealthCheckState

    data class Running(val healthyRate: Int) : HealthCheckState
}
