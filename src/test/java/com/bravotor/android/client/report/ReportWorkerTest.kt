/*
 * Checks ReportWorker's input handling under Robolectric, which supplies the application context
 * the worker builder needs; each malformed input must make doWork return a plain failure, not a
 * retry.
 */
package com.bravotor.android.client.report

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportWorkerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    // "events" missing, not a String or empty: fails at once, never retried
    @Test
    fun badInputFailsWithoutRetry() = runBlocking {
        for (input in listOf(workDataOf(), workDataOf("events" to ""), workDataOf("events" to 3))) {
            // A fresh worker is built for each input, so no state carries over from one case to
            // the next.
            val worker = TestListenableWorkerBuilder<ReportWorker>(context).setInputData(input).build()
            assertEquals(ListenableWorker.Result.failure(), worker.doWork())
        }
    }
}
