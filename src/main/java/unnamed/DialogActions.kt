package unnamed

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/** Kind 2: the feedback was sent, so the OK button leaves the feedback screen. */
class FragmentDialogAction(private val kind: Int, private val fragment: Fragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}

/** Kind 3: the OK button of the failure message only closes it, so the form can be sent again. */
class DialogAction(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
