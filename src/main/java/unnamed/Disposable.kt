package unnamed

import androidx.lifecycle.LifecycleOwner

/**
 * A part whose work runs while its lifecycle owner is started and ends with the owner.
 */
interface Disposable {
    fun attach(owner: LifecycleOwner)
}
