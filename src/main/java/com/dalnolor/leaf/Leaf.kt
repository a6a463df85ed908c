package com.dalnolor.leaf

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultRegistry
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Builder setters write shared objects rather than builder fields, so each setting applies to
 * every Leaf built afterwards and stays after the builder is dropped.
 */
interface Leaf {
    class Builder {
        /**
         * Set importance of the notification channel
         * @param importance new importance of the notification channel
         */
        fun setChannelImportance(importance: Int) = apply { NetworkMonitor.channelImportance = importance }
        /**
         * The name of the channel is visible to the user
         */
        fun setChannelName(name: String) = apply { NetworkMonitor.channelName = name }
        /**
         * Notification icon
         * @param notificationIcon  new icon for the notification
         */
        fun setNotificationIcon(@DrawableRes notificationIcon: Int) = apply { NetworkMonitor.notificationIcon = notificationIcon }
        /**
         * Set notification title
         * @param title The title of the notification
         */
        fun setNotificationTitle(title: String) = apply { NetworkMonitor.notificationTitle = title }
        /**
         * Set notification channel id
         * @param id The channel id of the notification
         */
        fun setChannelId(id: String) = apply { NetworkMonitor.channelId = id }
        /**
         * Health check
         * @param enable whether to enable health monitor
         */
        fun setHealthCheckEnabled(enable: Boolean) = apply { HealthChecker.healthCheckEnabled = enable }

        fun setDataMonitorEnabled(enable: Boolean) = apply { LeafService.useDataCallback = enable }

        /**
         * The instance is added as an observer of the given lifecycle, so it receives that owner's
         * lifecycle events.
         */
        fun build(context: Context, registry: ActivityResultRegistry, lifecycle: Lifecycle): Leaf {
            val leaf = LeafImpl(context, registry)
            lifecycle.addObserver(leaf)
            return leaf
        }

        fun build(activity: ComponentActivity) = build(activity, activity.activityResultRegistry, activity.lifecycle)

        /**
         * requireContext and requireActivity throw if the fragment is not attached, so build only
         * from an attached fragment.
         */
        fun build(fragment: Fragment) = build(fragment.requireContext(), fragment.requireActivity().activityResultRegistry, fragment.lifecycle)
    }

    enum class Status {
        DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING;
    }

    enum class Error {
        NO_PERMISSION,
        NO_INTERNET,
        INVALID_CONFIG,
        VPN_SERVICE_NOT_EXISTS,
        CREATE_TUN_FAILED,
        START_LEAF_FAILED,
    }

    val statusFlow: StateFlow<Status>

    val healthFlow: StateFlow<Boolean>

    /**
     * Received data usage
     */
    val usageRxFlow: StateFlow<Long>

    /**
     * Sent data usage
     */
    val usageTxFlow: StateFlow<Long>

    /**
     * Unlike the other flows this is a plain Flow, so it has no current value to read.
     */
    val errorFlow: Flow<Error>

    /**
     * Snapshot of statusFlow at the moment of reading.
     */
    val status get() = statusFlow.value

    /**
     * Preferred IPs default to an empty set.
     */
    fun connect(config: String, _preferredIps: Collection<String> = emptySet())

    fun disconnect()

    companion object {
        const val VERSION = "2.4.1"
    }
}
