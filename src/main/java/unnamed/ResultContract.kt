package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * The two requests LeafController registers. Kind 2 is VPN consent: the input is the intent from
 * VpnService.prepare, and RESULT_OK means granted. Kind 1 is a runtime permission: the input is
 * the permission's name. Both give true when granted.
 */
class ResultContract(private val kind: Int) : ActivityResultContract<Any, Boolean>() {
    private val permission = ActivityResultContracts.RequestPermission()

    override fun createIntent(context: Context, input: Any): Intent =
        if (kind == 2) input as Intent else permission.createIntent(context, input as String)

    override fun getSynchronousResult(context: Context, input: Any): SynchronousResult<Boolean>? =
        if (kind == 2) null else permission.getSynchronousResult(context, input as String)

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
        if (kind == 2) resultCode == Activity.RESULT_OK else permission.parseResult(resultCode, intent)
}
