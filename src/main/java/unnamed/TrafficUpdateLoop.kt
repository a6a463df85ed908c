package unnamed

import android.net.TrafficStats
import android.os.Process
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Once a second, reports the bytes this app received and sent since the monitor's start.
 */
class TrafficUpdateLoop(private val monitor: TrafficMonitor) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val uid = Process.myUid()
        while (true) {
            monitor.onDataTransmission(
                (TrafficStats.getUidRxBytes(uid) - monitor.rxBytes).toString(),
                (TrafficStats.getUidTxBytes(uid) - monitor.txBytes).toString(),
            )
            delay(1000)
        }
    }
}
