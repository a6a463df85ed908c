package com.leaf.health

/**
 * Health-check status: either Pending or Running with an integer healthyRate.
 */
sealed interface HealthCheckState {
    data object Pending : HealthCheckState {
        override fun toString(): String {
            return "Pending"
        }
    }

    data class Running(val healthyRate: Int) : HealthCheckState
}
