package unnamed

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.bravotor.android.client.report.ReportWorker
import com.evvario.go.model.EventParam
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Events waiting for the report worker (EventParam url and source): the web screen's pages and the
 * loaded news previews are kept as they happen, and flush hands them to ReportWorker in one request.
 */
object NewsCache {
    @JvmField val items = ArrayList<EventParam>()
    private val json = Json { encodeDefaults = true }

    @JvmStatic
    fun add(url: String, source: Int) {
        synchronized(items) { items.add(EventParam(url, source)) }
    }

    @JvmStatic
    fun flush(context: Context) {
        val events = synchronized(items) { ArrayList(items).also { items.clear() } }
        if (events.isEmpty()) return
        val request = OneTimeWorkRequestBuilder<ReportWorker>()
            .setInputData(workDataOf("events" to json.encodeToString(ListSerializer(EventParam.serializer()), events)))
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }
}
