/*
 * Runs ProbeWorker with the gateway, both flags and the callback as the coroutine block on the
 * given dispatcher, returning its result.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

suspend fun probeConnection(
    dispatcher: CoroutineContext,
    identityGateway: ConnectionIdentityGateway,
    interruptible: Boolean,
    connected: Boolean,
    onChanged: (Any) -> Unit
): Any? {
    return withContext(
        dispatcher,
        ProbeWorker(identityGateway, interruptible, connected, onChanged, null)
    )
}
