package unnamed

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/** The update screen's two arguments; a missing one reads as empty. */
class ApkUpdateViewModel(state: SavedStateHandle) : ViewModel() {
    @JvmField
    val version: String = state.get<String>("version") ?: ""

    @JvmField
    val downloadUrl: String = state.get<String>("downloadUrl") ?: ""
}
