package unnamed

import android.content.Context
import androidx.fragment.app.Fragment

// Fragment's requireContext and getString under the short names the decompiled callers use.
fun Fragment.P(): Context = requireContext()

fun Fragment.t(id: Int): String = getString(id)
