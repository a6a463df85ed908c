package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * The lazily made values of the screens; the index names the screen: 1 (launch) and 2 (privacy)
 * give the screen's PrivacyViewModel.
 */
class FragmentProvider(@JvmField val index: Int, @JvmField val fragment: Fragment) : () -> Any {
    override fun invoke(): Any = when (index) {
        1, 2 -> ViewModelProvider(fragment)[PrivacyViewModel::class.java]
        else -> throw IllegalArgumentException("No value for index $index")
    }
}
