/*
 * Sends the given error, which may be null, to the controller's errorChannel.
 */
package com.leaf

class ErrorReporter(
    private val controller: LeafController,
    private val error: Leaf.Error?,
) {
    suspend fun report() {
        controller.errorChannel.emit(error)
    }
}
