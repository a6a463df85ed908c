package unnamed

import android.Manifest
import androidx.activity.result.ActivityResultCallback
import com.leaf.Leaf
import com.leaf.LeafController

/**
 * Continues LeafController.connect once a request is answered. Kind 0 answers VPN consent: the
 * notification permission is asked next if it is still missing, otherwise the service starts.
 * Kind 1 answers the notification permission: the service starts. A refusal reports NO_PERMISSION.
 */
class ResultCallback(private val controller: LeafController, private val kind: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        when {
            !result -> controller.reportError(Leaf.Error.NO_PERMISSION)
            kind == 0 && !NotificationPermissions.isGranted(controller.context) ->
                controller.notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            else -> controller.startVpnService()
        }
    }
}
