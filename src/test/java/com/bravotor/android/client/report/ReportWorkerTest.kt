package com.bravotor.android.client.report

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.evvario.go.model.EventParam
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.EventLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReportWorkerTest {
    @get:Rule
    val data = TemporaryFolder()

    /** The stand-in's data folder is named by a system property: leave it unset for other tests. */
    @After
    fun clearData() {
        System.clearProperty("root.data")
    }

    private val context: Context = ApplicationProvider.getApplicationContext()

    // J9: a connect event is queued to ReportWorker, which reports it through Root and RootClient to the stand-in
    @Test
    fun queuedEventReachesTheStandIn() {
        System.setProperty("root.data", data.root.path)
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())

        EventLog.add("", EventParam.CLICK_TO_CONNECT)

        val reports = File(data.root, "reports.jsonl")
        repeat(500) { if (!reports.isFile) Thread.sleep(10) }
        val report = JSONObject(reports.readLines().single())
        val event = report.getJSONArray("events").getJSONObject(0)
        assertEquals("", event.getString("url"))
        assertEquals(EventParam.CLICK_TO_CONNECT, event.getInt("source"))
        assertEquals(true, event.getString("utcTime").isNotEmpty() && report.getString("clientId").isNotEmpty())
    }

    // missing or empty "events" fails at once, never retried
    @Test
    fun badInputFailsWithoutRetry() = runBlocking {
        for (input in listOf(workDataOf(), workDataOf("events" to ""), workDataOf("events" to 3))) {
            val worker = TestListenableWorkerBuilder<ReportWorker>(context).setInputData(input).build()
            assertEquals(ListenableWorker.Result.failure(), worker.doWork())
        }
    }
}
