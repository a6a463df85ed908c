package com.evvario

import android.content.Context
import com.evvario.go.RootClient
import com.evvario.go.model.EventParam
import com.evvario.model.Config
import com.evvario.storage.DISALLOWED_PACKAGES_KEY
import com.evvario.storage.getDisallowedPackageNames
import com.evvario.storage.rootPrefs
import com.evvario.storage.setValue
import unnamed.Disposable

/**
 * The controller the app talks to. Its getters (status and the flows) are declared in [RootFlows];
 * [Disposable.attach] ties its work to a lifecycle owner.
 */
interface Root : RootFlows, Disposable {
    enum class Status {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    /**
     * Leaf's errors, and the controller's own when no config can be fetched or it has no server.
     */
    enum class Error {
        NO_PERMISSION,
        NO_INTERNET,
        INVALID_CONFIG,
        VPN_SERVICE_NOT_EXISTS,
        CREATE_TUN_FAILED,
        START_LEAF_FAILED,
        NO_PROXY_AVAILABLE,
        GET_CONFIG_ERROR,
    }

    fun connect(accessToken: String = "")

    fun disconnect()

    /**
     * The stored config, or null when none has been fetched yet.
     */
    suspend fun getConfig(): Config?

    fun startDiagnostics()

    companion object {
        /**
         * The key is kept as given: it keys the encryption of what storage keeps.
         */
        fun init(key: String, debug: Boolean) {
            RootClient.key = key
        }

        suspend fun report(context: Context, events: List<EventParam>) {
            RootClient.reportError(context, events)
        }

        /**
         * The disallowed package names, kept as one comma separated text.
         */
        suspend fun getBlacklist(context: Context): Set<String> =
            context.getDisallowedPackageNames().split(',').filter { it.isNotEmpty() }.toSet()

        suspend fun saveBlacklist(context: Context, blacklist: Set<String>) {
            context.rootPrefs.setValue(DISALLOWED_PACKAGES_KEY, blacklist.joinToString(","))
        }

        suspend fun feedback(
            context: Context,
            feedbackType: String,
            description: String,
            errorCode: String,
            errorMessage: String,
            appVersion: String,
            email: String,
        ) {
            RootClient.sendFeedback(context, feedbackType, description, errorCode, errorMessage, appVersion, email)
        }
    }
}
