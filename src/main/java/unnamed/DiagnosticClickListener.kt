package unnamed

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.Toast
import com.bravotor.android.client.R
import com.bravotor.android.client.ui.diagnostic.DiagnosticFragment
import org.json.JSONObject

/** Kind 1 starts the diagnostics behind a progress dialog; kind 0 copies the shown report id. */
class DiagnosticClickListener(private val kind: Int, private val fragment: DiagnosticFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                fragment.progressDialog = ProgressDialog.show(fragment.requireContext(), null, fragment.getString(R.string.word_loading), true, false)
                fragment.root.startDiagnostics()
            }
            else -> {
                // The result is the diagnostic report (JSON with its report_id), or the error text
                val result = fragment.binding.result.text.toString()
                val reportId = runCatching { JSONObject(result).getString("report_id") }.getOrDefault(result)
                val clipboard = fragment.requireContext().getSystemService(ClipboardManager::class.java)
                clipboard.setPrimaryClip(ClipData.newPlainText(fragment.getString(R.string.diagnostic_report_id), reportId))
                Toast.makeText(fragment.requireContext(), R.string.diagnostic_report_id_copied, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
