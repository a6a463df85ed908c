package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.bravotor.android.client.ui.diagnostic.DiagnosticFragment

class DiagnosticFlowJob(private val fragment: DiagnosticFragment, private val mode: Int) {
    suspend fun run() {
        // Mode 0 collects diagnostic results here; every other mode starts a DiagnosticFragmentJob
        // with argument 2 through repeatOnLifecycle.
        when (mode) {
            0 -> {
                val root = fragment.root
                val diagnosticResultFlow = root.getDiagnosticResultFlow()
                // Keeps collecting results for as long as the job is active
                diagnosticResultFlow.collect(DiagnosticResultCollector(fragment))
            }
            else -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, DiagnosticFragmentJob(fragment, null, 2))
            }
        }
    }
}
