/*
 * Dispatches on the kind fixed at construction: e returns an object built from the container or
 * read from ExecutorsRegistrar, while i applies window insets to a view. Kinds 6 and 21 select
 * inset handling, kinds 3 and 9 to 12 select e results, and any other kind takes each method's
 * default branch.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import java.util.concurrent.ScheduledExecutorService

class ComponentInsetsHelper(private val kind: Int) : di, oo0 {

    override fun e(container: wb): Any {
        return when (kind) {
            3 -> {
                val libraryVersions = container.c(zs0.a(o9::class.java))
                // Lazily creates the shared registrar instance
                var registrar = t40.l
                if (registrar == null) {
                    // The second read inside the lock stops two threads that both saw null from
                    // each creating and storing an instance.
                    synchronized(t40::class.java) {
                        registrar = t40.l
                        if (registrar == null) {
                            registrar = t40(0, 0.toByte())
                            t40.l = registrar
                        }
                    }
                }
                bq(libraryVersions, registrar)
            }
            // Kinds 9, 10 and 11 each read a different ExecutorsRegistrar field and cast it,
            // throwing ClassCastException if it is not a ScheduledExecutorService.
            9 -> ExecutorsRegistrar.a.get() as ScheduledExecutorService
            10 -> ExecutorsRegistrar.c.get() as ScheduledExecutorService
            11 -> ExecutorsRegistrar.b.get() as ScheduledExecutorService
            12 -> ha1.INSTANCE
            else -> FirebaseInstallationsRegistrar.a(container)
        }
    }

    override fun i(view: View, insets: tf1): tf1? {
        return when (kind) {
            6 -> {
                val insetsCompat = insets.a
                val statusBarHeight = insetsCompat.m().b > 0
                val drawerLayout = view as DrawerLayout

                drawerLayout.H = insets
                drawerLayout.I = statusBarHeight
                // Drawing is disabled only when the flag is false and there is no background;
                // m().b of 24 makes the flag true, so drawing stays enabled.
                drawerLayout.setWillNotDraw(!statusBarHeight && drawerLayout.background == null)
                drawerLayout.requestLayout()

                insetsCompat.c()
            }
            21 -> {
                val navBarInsets = insets.a.h(519)

                with(view.layoutParams as ViewGroup.MarginLayoutParams) {
                    leftMargin = navBarInsets.a
                    bottomMargin = navBarInsets.d
                    rightMargin = navBarInsets.c
                    // Reassigning layoutParams applies the new margins; the top margin is left as
                    // it was.
                    view.layoutParams = this
                }

                tf1.b
            }
            else -> {
                val systemBarInsets = insets.a.h(519)

                with(view.layoutParams as ViewGroup.MarginLayoutParams) {
                    leftMargin = systemBarInsets.a
                    bottomMargin = systemBarInsets.d
                    rightMargin = systemBarInsets.c
                    view.layoutParams = this
                }

                tf1.b
            }
        }
    }
}
