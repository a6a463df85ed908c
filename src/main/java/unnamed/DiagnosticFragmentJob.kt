package unnamed

import com.bravotor.android.client.ui.diagnostic.DiagnosticFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Kind 2: the block run while the diagnostic view is started: it collects the diagnostic results. */
class DiagnosticFragmentJob(
    private val fragment: DiagnosticFragment,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DiagnosticFlowJob(fragment, 0).run()
    }
}
