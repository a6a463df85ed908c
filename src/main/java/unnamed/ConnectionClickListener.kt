/*
 * Handles taps on the connection screen. Mode 0 toggles the bottom sheet, but only while
 * connected. Any other mode turns a tap into a connect or a disconnect. Before calling
 * fragment.root, that path writes an event-log entry and an analytics event carrying the current
 * UTC time, and then gives a short click vibration.
 */
package unnamed

import android.os.Build
import android.os.Bundle
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.bravotor.android.client.ui.connection.ConnectionFragment
import com.evvario.Root
import com.evvario.go.model.EventParam
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class ConnectionClickListener(
	@JvmField val fragment: ConnectionFragment,
	@JvmField val mode: Int,
) : View.OnClickListener {
	override fun onClick(view: View) {
		when (this.mode) {
			0 -> {
				val root = fragment.root
				// While not connected the tap does nothing, so the sheet cannot be opened.
				if (root.status == Root.Status.CONNECTED) {
					// toggle the sheet between expanded and collapsed
					val behavior = fragment.switchController.behavior
					behavior.state = if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
				}
			}
			else -> {
				val root = fragment.root
				if (root.status == Root.Status.DISCONNECTED) {
					EventLog.add("", EventParam.CLICK_TO_CONNECT)
					// Double-checked lazy creation under the shared lock, so concurrent first taps
					// build the analytics instance only once.
					if (AnalyticsHolder.analytics == null) {
						synchronized(AnalyticsHolder.lock) {
							if (AnalyticsHolder.analytics == null) {
								AnalyticsHolder.analytics = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)
							}
						}
					}
					// Cannot be null at this point, because the block above has just assigned it.
					val analytics = AnalyticsHolder.analytics!!
					val bundle = Bundle()
					// The time is formatted in UTC, for example as 2000-01-01 00:00:00 style text.
					val time = ZonedDateTime.now(ZoneId.of("UTC"))
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
					bundle.putString("utc_time", time)
					analytics.logEvent("connect_vpn", bundle)
					fragment.root.connect()
				} else {
					EventLog.add("", EventParam.CLICK_TO_DISCONNECT)
					if (AnalyticsHolder.analytics == null) {
						synchronized(AnalyticsHolder.lock) {
							if (AnalyticsHolder.analytics == null) {
								AnalyticsHolder.analytics = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)
							}
						}
					}
					val analytics = AnalyticsHolder.analytics!!
					val bundle = Bundle()
					val time = ZonedDateTime.now(ZoneId.of("UTC"))
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
					bundle.putString("utc_time", time)
					analytics.logEvent("disconnect_vpn", bundle)
					fragment.root.disconnect()
				}
				// Vibration happens after the connect or disconnect call, whichever branch ran.
				val vibrator = fragment.requireContext().getSystemService(Vibrator::class.java)
				// API 33 and later play the predefined click effect with touch usage attributes.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					vibrator.vibrate(
						VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK),
						VibrationAttributes.createForUsage(VibrationAttributes.USAGE_TOUCH),
					)
				} else {
					// A 10 ms pulse at the default amplitude.
					vibrator.vibrate(VibrationEffect.createOneShot(10L, VibrationEffect.DEFAULT_AMPLITUDE))
				}
			}
		}
	}

}
