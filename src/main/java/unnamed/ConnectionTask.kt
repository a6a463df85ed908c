package unnamed

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.FirebaseApp
import com.bravotor.android.client.ui.connection.ConnectionFragment
import androidx.datastore.preferences.core.edit
import com.evvario.model.Config
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

private suspend fun ConnectionFragment.checkAfterDelay() {
    // After a 600 ms delay, only trim levels 10, 15 and 20 send a snapshot. Any other level sends
    // nothing.
    delay(600)
    val trimLevel = viewModelLazy.value.lastTrimLevel()
    if (trimLevel in listOf(10, 15, 20)) {
        sendSnapshot(buildSnapshot())
    }
}

private suspend fun ConnectionFragment.loadRedirect() {
    val config: Config? = root.getConfig()
    val redirectUrl = config?.redirectUrl
    // A null config, a null URL or an empty URL returns early. isExpanded stays unchanged and
    // nothing is logged.
    if (redirectUrl.isNullOrEmpty()) return
    isExpanded = true
    val bundle = Bundle()
    // Only the logged copy is formatted. openWebPage receives the raw redirectUrl.
    bundle.putString("url", formatUrl(redirectUrl))
    FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)
        .logEvent("load_landing_page", bundle)
    openWebPage(redirectUrl, 1)
}

private suspend fun ConnectionFragment.storeIsExpanded() {
    viewModelLazy.value.context.connectionPrefs.edit { it[ConnectionViewModel.isExpandedKey] = isExpanded }
}

private suspend fun ConnectionFragment.collectStatus() {
    // This suspends for as long as statusFlow keeps emitting, so the caller's coroutine stays
    // occupied.
    root.statusFlow.collect(StatusCollector(this))
}

private suspend fun ConnectionFragment.collectErrors() {
    root.errorFlow.collect(ErrorCollector(this))
}

private suspend fun ConnectionFragment.collectHealth() {
    // The second argument selects the handled flow: 0 for health, 1 for service alternative, 2 for
    // the news cards.
    root.healthFlow.collect(FragmentFlowCollector(this, 0))
}

private suspend fun ConnectionFragment.collectServiceAlternative() {
    root.serviceAlternativeFlow.collect(FragmentFlowCollector(this, 1))
}

private suspend fun ConnectionFragment.collectNews() {
    newsRepositoryLazy.value.cards.flow.collect(FragmentFlowCollector(this, 2))
}

private suspend fun ConnectionFragment.collectWhenStarted() {
    runWhenStarted(this, WhenStartedAction(this, null, 0))
}

/**
 * The connection screen's coroutines; kind picks the body: 0 the check after a delay, 1 the
 * landing page, 2 the resume step (stores isExpanded), 3 to 7 the collectors of status, errors,
 * health, the service alternative and the news cards, 8 the view's job that runs 3 to 7 while the
 * view is started.
 */
class ConnectionTask(
    @JvmField val fragment: ConnectionFragment,
    completion: Continuation<Any?>?,
    @JvmField val kind: Int,
) : BlockLambda() {
    override suspend fun run(scope: CoroutineScope) = when (kind) {
        0 -> fragment.checkAfterDelay()
        1 -> fragment.loadRedirect()
        2 -> fragment.storeIsExpanded()
        3 -> fragment.collectStatus()
        4 -> fragment.collectErrors()
        5 -> fragment.collectHealth()
        6 -> fragment.collectServiceAlternative()
        7 -> fragment.collectNews()
        else -> fragment.collectWhenStarted()
    }
}
