package com.leaf

import android.content.Context
import com.leaf.health.HealthCheckState
import unnamed.HealthChecker
import unnamed.NotificationConfig
import kotlinx.coroutines.flow.SharedFlow
import androidx.activity.result.ActivityResultRegistry
import kotlinx.coroutines.flow.StateFlow
import androidx.lifecycle.Lifecycle
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment

interface Leaf {
    enum class Status {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    /**
     * Types of error
     */
    enum class Error {
        /**
         * No `BIND_VPN_SERVICE` permission granted
         */
        NO_PERMISSION,

        /**
         * No internet connection
         */
        NO_INTERNET,

        /**
         * Configuration file has an invalid syntax
         */
        INVALID_CONFIG,

        /**
         * VPN service not exists
         */
        VPN_SERVICE_NOT_EXISTS,

        /**
         * Failed to create TUN interface
         */
        CREATE_TUN_FAILED,

        /**
         * Failed to start Leaf framework
         */
        START_LEAF_FAILED,
    }

    /**
     * Each setter writes to a shared holder rather than to this Builder, so a value stays in
     * effect for every Leaf built afterwards, including ones from other Builders.
     */
    class Builder {
        fun setChannelId(channelId: String) = apply { NotificationConfig.channelId = channelId }

        fun setChannelName(channelName: String) = apply { NotificationConfig.channelName = channelName }

        fun setChannelImportance(importance: Int) = apply { NotificationConfig.channelImportance = importance }

        fun setNotificationIcon(icon: Int) = apply { NotificationConfig.notificationIcon = icon }

        fun setNotificationTitle(title: String) = apply { NotificationConfig.notificationTitle = title }

        fun setHealthCheckEnabled(enabled: Boolean) = apply { HealthChecker.enabled = enabled }

        fun setDataMonitorEnabled(enabled: Boolean) = apply { LeafService.trafficMonitorEnabled = enabled }

        fun build(activity: ComponentActivity): Leaf = build(activity, activity.activityResultRegistry, activity.lifecycle)

        fun build(fragment: Fragment): Leaf = build(
            fragment.requireContext(),
            fragment.requireActivity().activityResultRegistry,
            fragment.lifecycle,
        )

        /**
         * Every build call creates a new LeafController and passes it to lifecycle.addObserver before
         * returning it.
         */
        fun build(context: Context, registry: ActivityResultRegistry, lifecycle: Lifecycle): Leaf =
            LeafController(context, registry).also { lifecycle.addObserver(it) }
    }

    companion object {
        const val VERSION = "2.6.0"
    }

    /**
     * Connect to Internet with Leaf framework
     * @param config leaf configuration file
     * @param excludedApps packages which bypass Leaf framework
     */
    fun connect(config: String, excludedApps: Collection<String> = emptySet())

    /**
     * Disconnect from Internet
     */
    fun disconnect()

    /**
     * Current status of framework
     */
    val status: Status
        get() = statusFlow.value

    /**
     * Flow of status of framework
     */
    val statusFlow: StateFlow<Status>

    /**
     * Flow of error
     */
    val errorFlow: SharedFlow<Error?>

    /**
     * Flow of health state
     */
    val healthFlow: StateFlow<HealthCheckState>

    /**
     * When traffic is on, this flow emits upload bytes.
     */
    val usageTxFlow: StateFlow<String>

    /**
     * When traffic is on, this flow emits download bytes.
     */
    val usageRxFlow: StateFlow<String>
}
