/*
 * Serializable event record pairing a url with a source code taken from the constants below.
 */
package com.evvario.go.model

import com.evvario.blacklist.UtcClock
import kotlinx.serialization.Serializable

/**
 * utcTime is stamped by UtcClock.now() whenever a caller omits it.
 */
@Serializable
data class EventParam(
    val url: String,
    val source: Int,
    val utcTime: String = UtcClock.now(),
) {
    companion object {
        const val NONE = 0
        const val OPEN_LANDING_PAGE = 1
        const val OPEN_MINI_VIEW_NEWS = 2
        const val CLICK_NEWS = 3
        const val CLICK_TO_CONNECT = 4
        const val CLICK_TO_DISCONNECT = 5
    }
}
