/*
 * Translates Leaf status or error values into the same-named Root values and forwards them to a
 * delegate collector. FlowForwarder creates one for each collection.
 */
package com.evvario

import com.leaf.Leaf
import kotlinx.coroutines.flow.FlowCollector

// kind 0 maps Leaf statuses, any other kind maps Leaf errors
class StateMapper(
	private val delegate: FlowCollector<Any>,
	private val kind: Int
) : FlowCollector<Any> {
	/**
	 * Each value is cast to the type its kind expects, so a value of the other type throws
	 * ClassCastException. For example, kind 1 with Leaf.Error.NO_INTERNET emits
	 * Root.Error.NO_INTERNET.
	 */
	override suspend fun emit(value: Any) {
		when (kind) {
			0 -> delegate.emit(
				when (value as Leaf.Status) {
					Leaf.Status.DISCONNECTED   -> Root.Status.DISCONNECTED
					Leaf.Status.CONNECTING     -> Root.Status.CONNECTING
					Leaf.Status.CONNECTED      -> Root.Status.CONNECTED
					Leaf.Status.DISCONNECTING  -> Root.Status.DISCONNECTING
				}
			)

			else -> delegate.emit(
				when (value as Leaf.Error) {
					Leaf.Error.NO_PERMISSION          -> Root.Error.NO_PERMISSION
					Leaf.Error.NO_INTERNET            -> Root.Error.NO_INTERNET
					Leaf.Error.INVALID_CONFIG         -> Root.Error.INVALID_CONFIG
					Leaf.Error.VPN_SERVICE_NOT_EXISTS  -> Root.Error.VPN_SERVICE_NOT_EXISTS
					Leaf.Error.CREATE_TUN_FAILED      -> Root.Error.CREATE_TUN_FAILED
					Leaf.Error.START_LEAF_FAILED      -> Root.Error.START_LEAF_FAILED
				}
			)
		}
	}
}
