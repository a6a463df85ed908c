/*
 * Fetches, decodes and stores a config, then connects from it, publishing status, errors, service
 * alternatives and diagnostic results through flows. Work runs on the IO dispatcher in scope. An
 * unavailable service, an empty server or custom list, and any thrown failure each end the attempt
 * with status DISCONNECTED.
 */
package com.evvario

import android.content.Context
import com.evvario.blacklist.UtcClock
import com.evvario.go.RootClient
import com.evvario.model.Alternative
import com.evvario.model.Config
import com.evvario.model.Server
import com.evvario.storage.loadConfig
import com.evvario.storage.saveConfig
import com.evvario.utils.JsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import unnamed.Disposable

abstract class RootController(
	private val context: Context
): Root, Disposable {
	/**
	 * Must be assigned before connect or startDiagnostics is called, otherwise reading it throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var scope: CoroutineScope
	@JvmField internal val status = MutableStateFlow(Root.Status.DISCONNECTED)
	/**
	 * Like errorFlow and the diagnostic channel, this has no replay or buffer, so a value emitted
	 * with no subscriber is dropped, and emit suspends until subscribers take the value.
	 */
	private val alternativeChannel = MutableSharedFlow<Alternative>()
	@JvmField internal val errorFlow = MutableSharedFlow<Root.Error>()
	private val diagnosticResultChannel = MutableSharedFlow<Any>()
	
	private val serviceAlternativeFlow = alternativeChannel.asSharedFlow()
	
	protected abstract fun applyServers(servers: List<Server>, blacklist: Collection<String>)
	
	private suspend fun startConnection() {
		// Any failure while fetching, storing or applying the config is reported as GET_CONFIG_ERROR
		try {
			val configString = RootClient.getConfig(context, null)
			val config = JsonUtils.json.decodeFromString(Config.serializer(), configString)
			
			context.saveConfig(config)
			
			// An unavailable service ends the attempt without an error. The config's alternative
			// is published instead, or a default Alternative when the config has none.
			if (!config.serviceAvailability.isAvailable) {
				val alternative = if (config.serviceAvailability.hasAlternative)
					config.serviceAvailability.alternative else Alternative()
				alternativeChannel.emit(alternative)
				status.value = Root.Status.DISCONNECTED
				return
			}
			
			if (config.useCustomConfig) {
				if (config.customConfig.isEmpty()) {
					status.value = Root.Status.DISCONNECTED
					errorFlow.emit(Root.Error.INVALID_CONFIG)
					return
				}
				
				// The blacklist is refreshed first, and its result becomes the leaf's second
				// argument. The cast requires the concrete controller to be a LeafRoot, otherwise
				// the ClassCastException is reported as GET_CONFIG_ERROR.
				config.customConfig
					.let { refreshBlacklist() }
					.let { (this as LeafRoot).leaf.connect(config.customConfig, it) }
			} else {
				if (config.servers.isEmpty()) {
					status.value = Root.Status.DISCONNECTED
					errorFlow.emit(Root.Error.NO_PROXY_AVAILABLE)
					return
				}
				
				// applyServers gets the full server list together with the refreshed blacklist.
				config.servers
					.let { refreshBlacklist() }
					.let { applyServers(config.servers, it) }
			}
		} catch (_: Throwable) {
			status.value = Root.Status.DISCONNECTED
			errorFlow.emit(Root.Error.GET_CONFIG_ERROR)
		}
	}
	
	/**
	 * An empty stored blacklist stays empty and is not saved. Otherwise the package names of
	 * installed activities are added to it, so {a} with activities from b and c becomes a set of
	 * a, b and c, which is saved and returned.
	 */
	protected suspend fun refreshBlacklist(): Set<String> {
		return Root.getBlacklist(context)
			.ifEmpty { return emptySet() }
			.let { currentBlacklist ->
				UtcClock.installedActivities(context.packageManager)
					.let { activities -> activities.map { it.activityInfo.packageName } }
					.union(currentBlacklist)
			}
			.also { Root.saveBlacklist(context, it) }
	}
	
	override fun connect(accessToken: String) {
		scope.launch(Dispatchers.IO) {
			startConnection()
		}
	}
	
	override suspend fun getConfig(): Config? {
		return context.loadConfig()
	}
	
	override fun getDiagnosticResultFlow(): SharedFlow<Any> {
		return diagnosticResultChannel.asSharedFlow()
	}
	
	override fun getErrorFlow(): SharedFlow<Root.Error> {
		return errorFlow
	}
	
	override fun getServiceAlternativeFlow(): SharedFlow<Alternative> {
		return serviceAlternativeFlow
	}
	
	override fun getStatusFlow(): StateFlow<Root.Status> {
		return status
	}
	
	override fun getStatus(): Root.Status {
		return status.value
	}
	
	/**
	 * Diagnoses the stored config's first server through RootClient, handing it a LeafVpnAdapter
	 * over this controller; the result, or the failure's text, goes to diagnosticResultFlow.
	 */
	private suspend fun startDiagnosticsRoutine() {
		val server = context.loadConfig()?.servers?.firstOrNull()
		val result = try {
			RootClient.startDiagnostics(
				context,
				server?.host ?: "",
				server?.ips?.firstOrNull() ?: server?.host ?: "",
				server?.port?.toString() ?: "",
				LeafVpnAdapter(this)
			)
		} catch (e: Throwable) {
			e.toString()
		}
		diagnosticResultChannel.emit(result)
	}
	
	override fun startDiagnostics() {
		scope.launch(Dispatchers.IO) {
			startDiagnosticsRoutine()
		}
	}
}
