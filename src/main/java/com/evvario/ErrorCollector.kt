/*
 * Feeds the leaf's errors, mapped to Root errors, into an ErrorCallback for this owner.
 */
package com.evvario

import kotlinx.coroutines.flow.SharedFlow

class ErrorCollector(
    private val owner: LeafRoot
) {
    suspend fun run(): Unit =
        FlowForwarder(owner.leaf.errorFlow as SharedFlow<Any>, kind = 1).collect(ErrorCallback(owner))
}
