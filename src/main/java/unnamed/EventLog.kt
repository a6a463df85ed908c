package unnamed

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.bravotor.android.client.report.ReportWorker
import com.evvario.go.model.EventParam
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Queues one event (a url, or "" for connect/disconnect, and its EventParam source) to ReportWorker,
 * whose input "events" is a JSON array of EventParam. The time is written out as stamped now.
 */
object EventLog {
    private val json = Json { encodeDefaults = true }

    @JvmStatic
    fun add(url: String, source: Int) {
        val events = json.encodeToString(ListSerializer(EventParam.serializer()), listOf(EventParam(url, source)))
        val request = OneTimeWorkRequestBuilder<ReportWorker>()
            .setInputData(workDataOf("events" to events))
            .build()
        WorkManager.getInstance().enqueue(request)
    }
}
