/*
 * The unavailable screen's view model reads three string arguments from its saved state, and the
 * click listener turns one of its two links into a view intent.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.bravotor.android.client.ui.unavailable.ServiceUnavailableFragment

/** The Alternative the unavailable screen was opened with, from its arguments. */
class ServiceUnavailableViewModel(handle: SavedStateHandle) : ViewModel() {
    /**
     * A missing argument becomes an empty string, so these fields are never null.
     */
    @JvmField val alternative: String = handle["alternative"] ?: ""
    @JvmField val googlePlayLink: String = handle["googlePlayLink"] ?: ""
    @JvmField val websiteLink: String = handle["websiteLink"] ?: ""
}

/** 0 opens the alternative on Google Play, 1 its website. */
class ServiceUnavailableClickListener(
    private val fragment: ServiceUnavailableFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val info = fragment.unavailableInfo
        // Any kind other than 0 picks the website link.
        val link = if (kind == 0) info.googlePlayLink else info.websiteLink
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
}
