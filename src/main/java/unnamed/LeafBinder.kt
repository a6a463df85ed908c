package unnamed

import android.os.Binder
import com.leaf.LeafService

/**
 * The binder LeafService returns from onBind: it hands the service itself to LeafController, which
 * binds in the same process.
 */
class LeafBinder(@JvmField val service: LeafService) : Binder()
