/*
 * Wraps a shared flow so that each collector gets its values through a StateMapper. Kind 0 is
 * passed on as status mapping, and any other kind becomes 1, which is error mapping.
 */
package com.evvario

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow

class FlowForwarder(
	private val source: SharedFlow<Any>,
	private val kind: Int
) : Flow<Any> {
	override suspend fun collect(collector: FlowCollector<Any>) {
		when (kind) {
			0 -> source.collect(StateMapper(collector, 0))
			else -> source.collect(StateMapper(collector, 1))
		}
	}
}
