package unnamed

import android.app.DownloadManager
import com.bravotor.android.client.ui.update.ApkUpdateFragment

/** Kind 0: the factory of the fragment's view model (it hands the arguments on); 1: the downloader. */
class ApkUpdateProvider(private val fragment: ApkUpdateFragment, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> fragment.defaultViewModelProviderFactory
        else -> fragment.requireContext().getSystemService(DownloadManager::class.java)
    }
}
