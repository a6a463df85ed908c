/*
 * One listener class serves both privacy buttons, told apart by index, and any index other than 0
 * takes the accept path.
 */
package unnamed

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.bravotor.android.client.R
import com.bravotor.android.client.ui.privacy.PrivacyFragment
import kotlinx.coroutines.launch

/** The privacy screen's clicks: 0 opens the privacy policy on the web screen, 1 accepts it and goes on. */
class PrivacyClickListener(private val fragment: PrivacyFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val navController = NavHostFragment.findNavController(fragment)
        if (index == 0) {
            // The policy address goes in under the key "url", which the web screen's view model
            // reads back.
            navController.navigate(
                R.id.action_privacyFragment_to_webFragment,
                bundleOf("url" to fragment.getString(R.string.privacy_policy_url)),
            )
            return
        }
        // Accepting runs in the fragment's lifecycle scope, so the DataStore write completes
        // before navigating to the connection screen; if that lifecycle ends first, the coroutine
        // is cancelled and no navigation follows.
        fragment.lifecycleScope.launch {
            (fragment.viewModelLazy.value as PrivacyViewModel).accept()
            navController.navigate(R.id.action_privacyFragment_to_connectionFragment)
        }
    }
}
