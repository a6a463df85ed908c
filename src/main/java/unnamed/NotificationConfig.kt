package unnamed

import androidx.core.app.NotificationManagerCompat

/**
 * The foreground notification's settings, written by Leaf.Builder and read by NotificationHelper
 * when a LeafService is created.
 */
object NotificationConfig {
    var channelId: String = "leaf"
    var channelName: String = "Leaf"
    var channelImportance: Int = NotificationManagerCompat.IMPORTANCE_LOW
    var notificationIcon: Int = android.R.drawable.ic_lock_lock
    var notificationTitle: String = "Leaf"
}
