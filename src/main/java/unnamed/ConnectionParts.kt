package unnamed

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import com.bravotor.android.client.R
import com.bravotor.android.client.ui.connection.ConnectionFragment
import com.evvario.Root
import com.evvario.model.Alternative
import com.evvario.model.Config
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.analytics.FirebaseAnalytics
import com.leaf.health.HealthCheckState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Root.getConfig called with the caller's continuation. */
fun Root.getConfig(continuation: Continuation<Any?>): Any? =
    (suspend { getConfig() }).startCoroutineUninterceptedOrReturn(continuation)

/** Runs the connection screen's collectors (ConnectionTask 3 to 7) side by side. */
class WhenStartedAction(
    @JvmField val fragment: ConnectionFragment,
    completion: Continuation<Any?>?,
    @JvmField val kind: Int,
) : BlockLambda() {
    @Suppress("UNCHECKED_CAST")
    override suspend fun run(scope: CoroutineScope) {
        for (task in 3..7) {
            scope.launch(block = ConnectionTask(fragment, null, task) as suspend CoroutineScope.() -> Unit)
        }
    }
}

/** Runs the action each time the fragment's view is started, cancelling it when the view stops. */
@Suppress("UNCHECKED_CAST")
suspend fun runWhenStarted(fragment: ConnectionFragment, action: WhenStartedAction) =
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, action as suspend CoroutineScope.() -> Unit)

/**
 * Shows Root's status: the toggle's text, the menu (its first item only while connected) and the
 * sheet, collapsed unless connected. Each CONNECTED loads the news of the stored config.
 */
class StatusCollector(private val fragment: ConnectionFragment) : FlowCollector<Root.Status> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Root.Status) {
        fragment.binding.switchSheet.toggle.setText(
            when (value) {
                Root.Status.DISCONNECTED -> R.string.connection_connect
                Root.Status.CONNECTING -> R.string.connection_connecting
                Root.Status.CONNECTED -> R.string.connection_disconnect
                Root.Status.DISCONNECTING -> R.string.connection_disconnecting
            }
        )
        fragment.requireActivity().invalidateMenu()
        if (value == Root.Status.CONNECTED) {
            fragment.lifecycleScope.launch(Dispatchers.IO, block = NewsLoadCoroutine(fragment, null, 3) as suspend CoroutineScope.() -> Unit)
        } else {
            fragment.switchController.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }
}

/** Shows each of Root's errors in a toast. */
class ErrorCollector(private val fragment: ConnectionFragment) : FlowCollector<Root.Error> {
    override suspend fun emit(value: Root.Error) {
        val message = fragment.resources.getStringArray(R.array.connection_errors)[value.ordinal]
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
    }
}

/**
 * kind 0: the health into the gauge, whose marker shows only while a check runs; 1: an unavailable
 * service opens the unavailable screen with its alternative; 2: the news cards into the list.
 */
class FragmentFlowCollector(private val fragment: ConnectionFragment, private val kind: Int) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val gauge = fragment.binding.switchSheet.healthCheckGauge
                if (value is HealthCheckState.Running) gauge.setCurrentValue(value.healthyRate)
                gauge.setMarkerVisible(value is HealthCheckState.Running)
            }
            1 -> {
                val alternative = value as Alternative
                val args = Bundle()
                args.putString("alternative", alternative.appName)
                args.putString("googlePlayLink", alternative.appStoreAndroid)
                args.putString("websiteLink", alternative.website)
                NavHostFragment.findNavController(fragment)
                    .navigate(R.id.action_connectionFragment_to_serviceUnavailableFragment, args)
            }
            else -> fragment.newsAdapter.submit(value as List<NewsItem>)
        }
    }
}

/** The connection screen's stored state: isExpanded under [isExpandedKey]. */
class ConnectionViewModel(application: Application) : AndroidViewModel(application) {
    val context: Context get() = getApplication()

    /** The stored isExpanded, null until it was first stored; called with the caller's continuation. */
    fun fetchIsExpanded(continuation: Continuation<Any?>): Any? =
        (suspend { context.connectionPrefs.data.first()[isExpandedKey] }).startCoroutineUninterceptedOrReturn(continuation)

    /** The process's last memory trim level (10 running low, 15 running critical, 20 UI hidden). */
    fun lastTrimLevel(): Int = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }.lastTrimLevel

    companion object {
        @JvmField val isExpandedKey = booleanPreferencesKey("is_expanded")
    }
}

/** The app's preferences of the connection screen. */
val Context.connectionPrefs: DataStore<Preferences> by preferencesDataStore(name = "connection")

/** A url as analytics logs it: parameter values are cut at 100 characters. */
fun formatUrl(url: String): String = url.take(100)

/** The device's memory at this moment. */
fun ConnectionFragment.buildSnapshot(): Bundle {
    val info = ActivityManager.MemoryInfo()
    requireContext().getSystemService(ActivityManager::class.java).getMemoryInfo(info)
    val snapshot = Bundle()
    snapshot.putLong("avail_mem", info.availMem)
    snapshot.putLong("total_mem", info.totalMem)
    snapshot.putBoolean("low_memory", info.lowMemory)
    return snapshot
}

fun ConnectionFragment.sendSnapshot(snapshot: Bundle) =
    FirebaseAnalytics.getInstance(requireContext()).logEvent("memory_snapshot", snapshot)

/** The news load's main-thread step: the config's news become the list's cards. */
class ConfigUiBlock(
    @JvmField val fragment: ConnectionFragment,
    @JvmField val config: Config,
    completion: Continuation<Any?>?,
) : BlockLambda() {
    override suspend fun run(scope: CoroutineScope) {
        fragment.newsRepository.cards.flow.value = config.news.map { NewsItem(it) }
    }
}

/** The switch sheet's BottomSheetBehavior; the handler is told when the sheet is expanded. */
class SwitchController(
    sheet: SwitchSheetBinding,
    @JvmField var expandedHandler: SwitchExpandedHandler?,
) : BottomSheetBehavior.BottomSheetCallback() {
    @JvmField val behavior: BottomSheetBehavior<LinearLayout> = BottomSheetBehavior.from(sheet.root)

    init {
        behavior.addBottomSheetCallback(this)
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) expandedHandler?.invoke()
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}

/** The analytics instance of the connect and disconnect clicks, made once under [lock]. */
object AnalyticsHolder {
    @JvmField var analytics: FirebaseAnalytics? = null
    @JvmField val lock = Any()
}
