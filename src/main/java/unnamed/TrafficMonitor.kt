package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * LeafService's data monitor. LeafController sets rxBytes and txBytes to the app's totals at each
 * start and runs a TrafficUpdateLoop in scope as job; the loop reports the bytes since then
 * through onDataTransmission(rx, tx).
 */
class TrafficMonitor(
    @JvmField val scope: CoroutineScope,
    @JvmField val onDataTransmission: (String, String) -> Unit,
) {
    @JvmField
    var rxBytes: Long = 0

    @JvmField
    var txBytes: Long = 0

    @JvmField
    var job: Job? = null
}
