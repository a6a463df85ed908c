package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import com.bravotor.android.client.updates.ApkDownloadReceiver
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Kind 0: a click on the DownloadManager notification opens the downloads (the receiver's
 * viewDownloadsIntent), then finishes the receiver's pending result, also when opening fails.
 */
class NotificationClickTask(
    private val receiver: ApkDownloadReceiver,
    private val context: Context,
    private val pendingResult: BroadcastReceiver.PendingResult,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            context.startActivity(receiver.viewDownloadsIntent.value)
        } finally {
            pendingResult.finish()
        }
    }
}
