package unnamed

import com.bravotor.android.client.ui.diagnostic.DiagnosticFragment

class DiagnosticFlowJob(private val fragment: DiagnosticFragment, private val mode: Int) {
    suspend fun run() {
        // Mode 0 collects diagnostic results here; every other mode starts a DiagnosticFragmentJob
        // with argument 2 through e91.A.
        when (mode) {
            0 -> {
                val root = fragment.root
                val diagnosticResultFlow = root.getDiagnosticResultFlow()
                // Keeps collecting results for as long as the job is active
                diagnosticResultFlow.collect(DiagnosticResultCollector(fragment))
            }
            else -> {
                e91.A(fragment.u(), DiagnosticFragmentJob(fragment, null, 2))
            }
        }
    }
}
