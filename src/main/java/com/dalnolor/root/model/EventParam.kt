/*
 * Serializable event record with a URL and an integer source code; utcTime, when omitted, comes
 * from b.a() at each construction.
 */
package com.dalnolor.root.model

import com.dalnolor.root.utils.b
import kotlinx.serialization.Serializable

@Serializable
data class EventParam(
    val url: String,
    val source: Int,
    val utcTime: String = b.a()
) {
    /**
     * Int codes 0 to 5, usable as source values.
     */
    companion object {
        const val NONE = 0
        const val OPEN_LANDING_PAGE = 1
        const val OPEN_MINI_VIEW_NEWS = 2
        const val CLICK_NEWS = 3
        const val CLICK_TO_CONNECT = 4
        const val CLICK_TO_DISCONNECT = 5
    }
}
