package unnamed

import android.view.View
import com.bravotor.android.client.ui.diagnostic.DiagnosticFragment
import kotlinx.coroutines.flow.FlowCollector

/** Shows a diagnostic result with its copy button and dismisses the progress dialog. */
class DiagnosticResultCollector(private val fragment: DiagnosticFragment) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        fragment.progressDialog?.dismiss()
        val binding = fragment.binding
        binding.result.visibility = View.VISIBLE
        binding.result.text = value.toString()
        binding.copyReportId.visibility = View.VISIBLE
        binding.copyReportId.setOnClickListener(DiagnosticClickListener(0, fragment))
    }
}
