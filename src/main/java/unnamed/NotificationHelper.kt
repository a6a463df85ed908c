package unnamed

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.leaf.LeafService

/**
 * Creates the notification channel named in NotificationConfig and holds the builder of the
 * notification that LeafController shows while the service runs in the foreground.
 */
class NotificationHelper(service: LeafService) {
    @JvmField
    val builder: NotificationCompat.Builder

    init {
        NotificationManagerCompat.from(service).createNotificationChannel(
            NotificationChannelCompat.Builder(NotificationConfig.channelId, NotificationConfig.channelImportance)
                .setName(NotificationConfig.channelName)
                .build(),
        )
        builder = NotificationCompat.Builder(service, NotificationConfig.channelId)
            .setSmallIcon(NotificationConfig.notificationIcon)
            .setContentTitle(NotificationConfig.notificationTitle)
            .setOngoing(true)
    }
}
