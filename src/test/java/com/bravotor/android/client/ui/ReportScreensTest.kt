/*
 * Robolectric tests that start MainActivity with its Leaf bound to a LeafService created in the
 * test, move to the diagnostic, connection, feedback or APK update screen, and drive it by clicks.
 * Results are checked in the files the app writes under the temporary folder named by root.data
 * (reports.jsonl, feedback.jsonl), and in dialogs, the clipboard and DownloadManager's recorded
 * requests. open must run first in each test, because view, download and fillFeedback read the
 * screen it shows. Some work runs off the main thread, so several steps poll by idling the main
 * looper and sleeping 10 ms, up to 500 rounds.
 */
package com.bravotor.android.client.ui

import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.bravotor.android.client.R
import com.bravotor.android.client.updates.ApkDownloadReceiver
import com.evvario.go.model.EventParam
import com.evvario.model.Config
import com.evvario.storage.saveConfig
import com.google.android.material.navigation.NavigationView
import com.leaf.LeafService
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.appPrefs
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/** The diagnostic, feedback and APK update screens, and the report of a connect click, as MainActivity hosts them. */
@RunWith(RobolectricTestRunner::class)
class ReportScreensTest {
    /**
     * Each test gets a fresh folder, so files such as config.json, reports.jsonl and
     * feedback.jsonl never carry over between tests.
     */
    @get:Rule
    val data = TemporaryFolder()

    /** The stand-in's data folder is named by a system property: leave it unset for other tests. */
    @After
    fun clearData() {
        System.clearProperty("root.data")
    }

    /**
     * This runs only the main-looper tasks that are due now, without moving the clock on.
     * Background work is not run, which is why the polling loops also sleep.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The app as started (its Leaf bound to a running LeafService, the host's part; a first run), on
     * the screen the drawer (or the navigation graph with arguments) opens.
     */
    private fun open(id: Int, args: android.os.Bundle? = null): MainActivity {
        // The property is set before anything below starts the app's work, so all of it sees this
        // test's folder.
        System.setProperty("root.data", data.root.path)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val service = Robolectric.buildService(LeafService::class.java).create().get()
        // From here on, a bindService call for LeafService gets this service's binder directly
        // instead of starting a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LeafService::class.java), service.onBind(Intent()))
        // The stored preferences are wiped so that no earlier test's choices carry over.
        runBlocking { app.appPrefs.edit { it.clear() } }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Polls for about 5 s while the launch screen is shown, and does nothing more once it has
        // left. Nothing fails here if it never leaves.
        repeat(500) { if (activity.navController.currentDestination?.id == R.id.launchFragment) { idle(); Thread.sleep(10) } }
        // Without arguments, the drawer's menu item is used as a user would. With arguments, the
        // navigation graph is used so the bundle reaches the destination.
        if (args == null) activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        else activity.navController.navigate(id, args)
        idle()
        return activity
    }

    /**
     * This is the fragment currently shown in the nav host. The `!!` throws if no screen is up
     * yet.
     */
    private val MainActivity.view: View
        get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!.requireView()

    /** Waits (main looper and the IO work) for the dialog that follows the progress dialog. */
    private fun awaitResultDialog(): AlertDialog {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly. Otherwise the progress
        // dialog itself would be returned.
        repeat(500) {
            idle()
            val dialog: Dialog? = ShadowDialog.getLatestDialog()
            if (dialog is AlertDialog && dialog !is ProgressDialog && dialog.isShowing) return dialog
            Thread.sleep(10)
        }
        // This is reached after 500 rounds, roughly 5 s of sleeps plus idle time.
        throw AssertionError("no result dialog")
    }

    /** The one download the screen asked DownloadManager for. */
    private fun MainActivity.download() = getSystemService(DownloadManager::class.java).let { manager ->
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        // The query returns every download and only the first row is read, so this expects exactly
        // one request. The shadow request lets the test set the status and sizes that the screen
        // then reads.
        shadowOf(shadowOf(manager).getRequest(id))
    }

    /**
     * Only the description and email are filled. The category is left at its default, which
     * feedbackReachesTheStandIn expects to be the first entry of issue_categories.
     */
    private fun MainActivity.fillFeedback(description: String) {
        view.findViewById<TextView>(R.id.input_description).text = description
        view.findViewById<TextView>(R.id.input_email).text = "user@example.org"
        view.findViewById<View>(R.id.feedback_submit).performClick()
    }

    // Start shows the stand-in's diagnostic of the stored config's server; copy puts the report id on the clipboard
    @Test
    fun diagnosticsShowResultAndCopyReportId() {
        // Port 0 picks a free port and the backlog is 1. The socket listens on loopback so the
        // diagnostic has a reachable target, and use closes it at the end.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val activity = open(R.id.diagnosticFragment)
            // The host name is not a real one. ips carries the socket's actual address, and the
            // report is still expected to name probe.test with the socket's port.
            val stored = Config.Server(protocol = "trojan", host = "probe.test", ips = listOf(server.inetAddress.hostAddress!!), port = server.localPort)
            // The config is saved after the screen opens and before Start is clicked.
            runBlocking { activity.saveConfig(Config(servers = listOf(stored))) }
            activity.view.findViewById<View>(R.id.start).performClick()
            val result = activity.view.findViewById<TextView>(R.id.result)
            // Waits for the result view to become visible, for up to about 5 s.
            repeat(500) { idle(); if (result.visibility != View.VISIBLE) Thread.sleep(10) }
            // The result text must be a JSON object, or JSONObject throws.
            val report = JSONObject(result.text.toString())
            assertEquals("probe.test", report.getString("server_name"))
            assertEquals(server.localPort.toString(), report.getString("server_port"))
            assertTrue(report.getBoolean("reachable"))
            // getLatestDialog would be null if no dialog had been shown. So this expects some
            // dialog to have appeared and then been dismissed once the result came in.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)

            activity.view.findViewById<View>(R.id.copy_report_id).performClick()
            val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
            assertEquals(report.getString("report_id"), clip.toString())
        }
    }

    // A connect click queues its event to ReportWorker, which reports it through Root and RootClient to the stand-in
    @Test
    fun connectClickIsReported() {
        // No config.json exists yet at this point. It is written only after the screen is up.
        val activity = open(R.id.connectionFragment)
        File(data.root, "config.json").writeText("{}") // no server: the connect ends at once
        activity.view.findViewById<View>(R.id.toggle).performClick()

        // Each line of reports.jsonl is a JSON object with an events array. Only the first event
        // of each line is examined.
        val reports = File(data.root, "reports.jsonl")
        fun connects() = (if (reports.isFile) reports.readLines() else emptyList())
            .map { JSONObject(it).getJSONArray("events").getJSONObject(0) }
            .filter { it.getInt("source") == EventParam.CLICK_TO_CONNECT }
        repeat(500) { idle(); if (connects().isEmpty()) Thread.sleep(10) }
        // single fails if the click was reported more than once.
        val connect = connects().single()
        assertEquals("", connect.getString("url"))
        assertTrue(connect.getString("utcTime").isNotEmpty())
    }

    // Submit is enabled by a description; the form reaches the stand-in and the success dialog shows
    @Test
    fun feedbackReachesTheStandIn() {
        // Submit starts disabled while the description is empty.
        val activity = open(R.id.feedbackFragment)
        val submit = activity.view.findViewById<View>(R.id.feedback_submit)
        assertFalse(submit.isEnabled)
        // Setting the text and then clearing it shows that the button follows the description's
        // content, both on and off.
        activity.view.findViewById<TextView>(R.id.input_description).text = "x"
        assertTrue(submit.isEnabled)
        activity.view.findViewById<TextView>(R.id.input_description).text = ""
        assertFalse(submit.isEnabled)

        activity.fillFeedback("Drops every minute")
        val dialog = awaitResultDialog()
        assertEquals(activity.getString(R.string.feedback_submit_success_message), shadowOf(dialog).message)
        // feedback.jsonl holds one JSON line per submission, and single requires exactly one.
        val sent = JSONObject(File(data.root, "feedback.jsonl").readLines().single())
        assertEquals(activity.resources.getStringArray(R.array.issue_categories)[0], sent.getString("feedback_type"))
        assertEquals("Drops every minute", sent.getString("description"))
        assertEquals("user@example.org", sent.getString("email"))

        // The positive button of the success dialog must leave the feedback screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.navController.currentDestination?.id != R.id.feedbackFragment)
    }

    @Test
    fun feedbackFailureShowsFailureDialog() {
        val activity = open(R.id.feedbackFragment)
        // newFile creates a plain file, so using it as the data folder means nothing can be
        // created beneath it. The path is changed after the screen opens and before submit.
        System.setProperty("root.data", data.newFile().path) // the stand-in can't write there
        activity.fillFeedback("Drops")
        val dialog = awaitResultDialog()
        assertEquals(activity.getString(R.string.feedback_submit_failed_message), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // After a failure, dismissing the dialog keeps the user on the feedback screen.
        assertEquals(R.id.feedbackFragment, activity.navController.currentDestination?.id)
    }

    // The download starts with the arguments, shows its progress, then the complete state opens the files app
    @Test
    fun apkUpdateDownloadsAndOpensFiles() {
        val url = "https://updates.example.org/app-2.1.apk"
        val activity = open(R.id.apkUpdateFragment, bundleOf("version" to "2.1", "downloadUrl" to url))
        // Opening the screen with these arguments has already queued the download.
        val request = activity.download()
        assertEquals(url, request.uri.toString())

        // 50 of 200 bytes gives the expected 25%. idleFor moves the main looper clock on by 500
        // ms, so the screen's delayed work reads the new state.
        request.status = DownloadManager.STATUS_RUNNING
        request.totalSize = 200
        request.bytesSoFar = 50
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("25%", activity.view.findViewById<TextView>(R.id.progress_text).text.toString())

        // Only the status changes here. The sizes set above stay in place.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val button = activity.view.findViewById<Button>(R.id.update_button)
        assertEquals(activity.getString(R.string.open_files_app), button.text.toString())
        assertEquals(View.GONE, activity.view.findViewById<View>(R.id.progress_bar).visibility)
        button.performClick()
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun apkUpdateFailureOffersDownloadAgain() {
        val activity = open(R.id.apkUpdateFragment, bundleOf("version" to "2.1", "downloadUrl" to "https://updates.example.org/a.apk"))
        // A failed status must switch the button back to offering the download and fill the error
        // text.
        activity.download().status = DownloadManager.STATUS_FAILED
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val button = activity.view.findViewById<Button>(R.id.update_button)
        assertEquals(activity.getString(R.string.download_update), button.text.toString())
        assertTrue(activity.view.findViewById<TextView>(R.id.error_text).text.isNotEmpty())
        button.performClick()
        idle()
        // Two requests means the first one plus the one the retry click queued.
        assertEquals(2, shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun apkUpdateNeedsVersionAndUrl() {
        // Each case gives one argument as an empty string, paired with the NullPointerException
        // message that open must throw.
        for ((args, message) in listOf(
            bundleOf("version" to "", "downloadUrl" to "https://updates.example.org/a.apk") to "Version is empty",
            bundleOf("version" to "2.1", "downloadUrl" to "") to "Download URL is empty",
        )) {
            // An empty string, not only a missing key, is rejected.
            val error = assertThrows(NullPointerException::class.java) { open(R.id.apkUpdateFragment, args) }
            assertEquals(message, error.message)
        }
    }

    // a click on the download notification opens the downloads and finishes the broadcast
    @Test
    fun downloadNotificationClickIsHandled() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
        app.sendBroadcast(intent)
        idle()
        // Exactly one receiver must be registered for the notification-click action.
        val receiver = shadowOf(app).getReceiversForIntent(intent).single() as ApkDownloadReceiver
        // The pending result's future completes once the receiver finishes the broadcast. The loop
        // waits for that for up to about 5 s.
        val pending = shadowOf(shadowOf(receiver).originalPendingResult)
        repeat(500) { if (!pending.future.isDone) Thread.sleep(10) }
        assertTrue(pending.future.isDone)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, started.action)
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, since
        // there is no calling activity task.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
