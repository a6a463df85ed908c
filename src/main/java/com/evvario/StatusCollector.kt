/*
 * Feeds the leaf's statuses, mapped to Root statuses, into a StatusCallback.
 */
package com.evvario

class StatusCollector(
    private val owner: LeafRoot
) {
    suspend fun run(): Unit =
        FlowForwarder(owner.leaf.statusFlow, kind = 0).collect(StatusCallback(owner))
}
