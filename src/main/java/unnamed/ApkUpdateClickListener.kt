/*
 * Handles a click on the APK update screen, chosen by kind: 2 starts a new download, and any other
 * kind opens the system downloads list.
 */
package unnamed

import android.app.DownloadManager
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bravotor.android.client.ui.update.ApkUpdateFragment
import kotlinx.coroutines.launch

/** Kind 2 downloads again; kind 0 opens the files app at the downloads. */
class ApkUpdateClickListener(private val fragment: ApkUpdateFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // The download runs in the view's lifecycle scope, so it is cancelled when the view is
            // destroyed.
            2 -> fragment.viewLifecycleOwner.lifecycleScope.launch(block = DownloadTask(fragment, null, 1))
            else -> fragment.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
        }
    }
}
