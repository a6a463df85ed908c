package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import kotlinx.coroutines.sync.Mutex

// Library classes under the names that the feedback and diagnostic files use.
typealias Owner2 = kotlinx.coroutines.CoroutineScope
typealias AlertBuilder = android.app.AlertDialog.Builder
typealias LifecycleSource = Lifecycle
typealias LifecycleStateHolder = Lifecycle
typealias LifecycleState = Lifecycle.State
typealias LifecycleEvent = Lifecycle.Event
typealias LifecycleListener = LifecycleObserver
typealias CancellableTask = kotlinx.coroutines.Job
typealias Ref = kotlin.jvm.internal.Ref.ObjectRef<Any?>

val Lifecycle.state: Lifecycle.State get() = currentState

fun Lifecycle.addListener(observer: LifecycleObserver) = addObserver(observer)

fun Lifecycle.removeListener(observer: LifecycleObserver) = removeObserver(observer)

var Ref.value: Any?
    get() = element
    set(value) {
        element = value
    }

fun SimpleMutex(): Mutex = Mutex()

typealias ContinuationSupport = CoroutineSupport
