package unnamed

import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.bravotor.android.client.ui.connection.ConnectionFragment
import com.evvario.Root
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class ConnectionClickListener(
	@JvmField val fragment: ConnectionFragment,
	@JvmField val mode: Int,
) : View.OnClickListener {
	override fun onClick(view: View) {
		val fragment = this.fragment
		// Mode 0 only toggles the sheet. Any other mode connects or disconnects.
		when (this.mode) {
			0 -> {
				val root = fragment.root
				if (root.status == Root.Status.CONNECTED) {
					// toggle the sheet between expanded (3) and collapsed (4)
					val behavior = fragment.switchController.behavior
					behavior.state = if (behavior.state == 4) 3 else 4
				}
			}
			else -> {
				val root = fragment.root
				// Only DISCONNECTED starts a connection. Every other status disconnects.
				if (root.status == Root.Status.DISCONNECTED) {
					EventLog.add("", 4)
					// Double-checked under the lock, so the analytics instance is created once
					// even with concurrent clicks.
					if (AnalyticsHolder.analytics == null) {
						synchronized(AnalyticsHolder.lock) {
							if (AnalyticsHolder.analytics == null) {
								val app = AppInstance.getDefault()
								app.ensureActive()
								AnalyticsHolder.analytics = FirebaseAnalytics.getInstance(app.context)
							}
						}
					}
					val analytics = AnalyticsHolder.analytics!!
					val bundle = Bundle()
					// UTC wall time to the second is sent with the event.
					val time = ZonedDateTime.now(ZoneId.of("UTC"))
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
					bundle.putString("utc_time", time)
					analytics.logEvent("connect_vpn", bundle)
					val connectRoot = fragment.root
					connectRoot.connect()
				} else {
					EventLog.add("", 5)
					if (AnalyticsHolder.analytics == null) {
						synchronized(AnalyticsHolder.lock) {
							if (AnalyticsHolder.analytics == null) {
								val app = AppInstance.getDefault()
								app.ensureActive()
								AnalyticsHolder.analytics = FirebaseAnalytics.getInstance(app.context)
							}
						}
					}
					val analytics = AnalyticsHolder.analytics!!
					val bundle = Bundle()
					val time = ZonedDateTime.now(ZoneId.of("UTC"))
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
					bundle.putString("utc_time", time)
					analytics.logEvent("disconnect_vpn", bundle)
					val disconnectRoot = fragment.root
					disconnectRoot.disconnect()
				}
				// Both connecting and disconnecting end with a short vibration.
				val vibrator = fragment.requireContext().getSystemService(Vibrator::class.java)
				if (Build.VERSION.SDK_INT >= 33) {
					val effect = EffectFactory.create()
					val attributes = AttributesFactory.create()
					vibrator.vibrate(effect, attributes)
				} else {
					// A 10 ms pulse at the default amplitude (-1).
					vibrator.vibrate(VibrationEffect.createOneShot(10L, -1))
				}
			}
		}
	}

}
