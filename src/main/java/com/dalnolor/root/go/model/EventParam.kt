/*
 * Serializable record of one event: the link, an integer source code and a UTC time string.
 */
package com.dalnolor.root.go.model

import com.dalnolor.root.utils.TimeUtils
import kotlinx.serialization.Serializable

/**
 * When utcTime is omitted, TimeUtils.utcTime() runs again for each new instance, so each event
 * gets its own creation time.
 */
@Serializable
data class EventParam(
    /**
     * 鏈接
     */
    val url: String,

    /**
     * 訪問來源
     */
    val source: Int,

    /**
     * UTC
     */
    val utcTime: String = TimeUtils.utcTime(),
) {
    /**
     * Codes meant for source; the Int field accepts any other number too.
     */
    companion object {
        /**
         * 無
         */
        const val NONE = 0

        /**
         * 開啟登陸頁面
         */
        const val OPEN_LANDING_PAGE = 1

        /**
         * 開啟縮小畫面-新聞存取
         */
        const val OPEN_MINI_VIEW_NEWS = 2

        /**
         * 點按開啟新聞存取
         */
        const val CLICK_NEWS = 3

        /**
         * 點按連接
         */
        const val CLICK_TO_CONNECT = 4

        /**
         * 點按斷開連接
         */
        const val CLICK_TO_DISCONNECT = 5
    }
}
