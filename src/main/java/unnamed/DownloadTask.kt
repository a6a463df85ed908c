/*
 * Drives an update download from the update screen. It resets the progress views, enqueues a
 * request with DownloadManager, then polls that download's row every 500 ms, updating the bar and
 * percentage text until the status is successful or failed. Any exception other than cancellation
 * ends the attempt with its message shown through showUpdateAvailable. Cancellation is rethrown so
 * the enclosing coroutine stops as usual.
 */
package unnamed

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.view.View
import com.bravotor.android.client.R
import com.bravotor.android.client.ui.update.ApkUpdateFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

/**
 * Kind 1: downloads the fragment's downloadUrl through DownloadManager, showing its progress until
 * it succeeds (showDownloadComplete) or fails (showUpdateAvailable with the error).
 */
class DownloadTask(
    private val fragment: ApkUpdateFragment,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val binding = fragment.binding
        binding.updateDescription.visibility = View.GONE
        binding.updateButton.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        // Progress restarts at 0 on every run, including a second attempt after a failure.
        binding.progressBar.progress = 0
        binding.progressText.visibility = View.VISIBLE
        binding.progressText.text = fragment.getString(R.string.update_download_progress, 0)
        // Clears the error text left by an earlier failed attempt.
        binding.errorText.text = null
        try {
            // If the lazy value is not a DownloadManager, the ClassCastException reaches the
            // generic catch below and its message is shown.
            val downloader = fragment.downloaderLazy.value as DownloadManager
            // The file name carries the version: version 1.2 is saved as update-1.2.apk in the
            // public Downloads directory.
            val request = DownloadManager.Request(Uri.parse(fragment.downloadUrl))
                .setTitle(fragment.getString(R.string.app_name))
                .setDescription(fragment.version)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update-${fragment.version}.apk")
            val id = downloader.enqueue(request)
            while (true) {
                // use closes the cursor on every path, including the early returns inside it.
                downloader.query(DownloadManager.Query().setFilterById(id)).use { cursor ->
                    if (!cursor.moveToFirst()) {
                        // No row for the id is reported with ERROR_UNKNOWN as the reason, and
                        // polling stops.
                        fragment.showUpdateAvailable(fragment.getString(R.string.update_download_failed, DownloadManager.ERROR_UNKNOWN))
                        return
                    }
                    val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    val done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    // The total is unknown (not positive) early on. Skipping then avoids division
                    // by zero and keeps the last percentage shown.
                    if (total > 0) {
                        // Multiplies before dividing, in Long: 3,000,000 of 12,000,000 bytes gives
                        // 300,000,000 / 12,000,000 = 25.
                        val percent = (done * 100 / total).toInt()
                        binding.progressBar.progress = percent
                        binding.progressText.text = fragment.getString(R.string.update_download_progress, percent)
                    }
                    // Any other status, such as pending, running or paused, falls through, and the
                    // loop polls again.
                    when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            fragment.showDownloadComplete()
                            return
                        }
                        DownloadManager.STATUS_FAILED -> {
                            val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                            fragment.showUpdateAvailable(fragment.getString(R.string.update_download_failed, reason))
                            return
                        }
                    }
                }
                // Cancellation is observed here between polls and surfaces as
                // CancellationException.
                delay(500)
            }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled download is not shown as a download error.
            throw e
        } catch (e: Exception) {
            fragment.showUpdateAvailable(e.message)
        }
    }
}
