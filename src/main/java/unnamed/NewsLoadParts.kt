package unnamed

import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.evvario.ErrorCollector
import com.evvario.LeafRoot
import com.evvario.StatusCollector
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLongFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import sun.misc.Unsafe

// The names NewsLoadCoroutine's bodies use. Most bodies are library internals inlined into it
// (WorkManager constraint tracking, DataStore updates, channel receive, Room) that this app never
// runs: those names are the library's own classes where one fits, else the members the bodies use
// and nothing more.

// Case 0 and 14: WorkManager's constraint trackers.

/** WorkManager's ConstraintController as the tracking body reads it. */
interface ConstraintWatcher {
    val tracker: StateTracker

    fun isConstrained(state: Any?): Boolean

    fun reason(): Int
}

/** WorkManager's ConstraintTracker: its listeners under one lock and the last system state. */
abstract class StateTracker {
    @JvmField val lock = Any()
    @JvmField val listeners = LinkedHashSet<TrackerListener>()
    @JvmField var currentState: Any? = null

    abstract fun readSystemState(): Any?

    abstract fun startTracking()
}

/** kotlinx's ProducerScope as the tracking bodies use it. */
interface ChannelProducer {
    fun offer(element: Any?): Boolean

    fun awaitClose(block: () -> Unit, continuation: Continuation<Any?>): Any?
}

class TrackerListener(@JvmField val watcher: ConstraintWatcher, @JvmField val producer: ChannelProducer)

/** Run when the producer closes: the listener leaves its tracker. */
class ListenerRemoval(
    @JvmField val kind: Int,
    @JvmField val watcher: ConstraintWatcher?,
    @JvmField val listener: TrackerListener,
) : () -> Unit {
    override fun invoke() {
        val tracker = watcher!!.tracker
        synchronized(tracker.lock) { tracker.listeners.remove(listener) }
    }
}

object StateTrackerLog {
    @JvmField val TAG: String = Logger.tagWithPrefix("ConstraintTracker")
}

object NetworkConstraintLog {
    @JvmField val TAG: String = Logger.tagWithPrefix("NetworkRequestConstraintController")
}

interface NetworkConstraintController

// Suspend library calls made with the caller's continuation.

object Delays {
    fun delay(millis: Long, continuation: Continuation<Any?>): Any? =
        (suspend { kotlinx.coroutines.delay(millis) }).startCoroutineUninterceptedOrReturn(continuation)
}

/** Runs the block each time the owner reaches STARTED, cancelling it when the owner stops. */
object LifecycleSupport {
    @Suppress("UNCHECKED_CAST")
    fun repeatOnStarted(owner: LifecycleOwner?, block: Function2<Any?, Any?, Any?>, continuation: Continuation<Any?>): Any? =
        (suspend { owner!!.repeatOnLifecycle(Lifecycle.State.STARTED, block as suspend CoroutineScope.() -> Unit) })
            .startCoroutineUninterceptedOrReturn(continuation)
}

object JobChecks {
    fun ensureActive(context: CoroutineContext) = context.ensureActive()
}

object CollectionSizes {
    fun sizeOrDefault(items: Iterable<*>, default: Int): Int = if (items is Collection<*>) items.size else default
}

object CommonHelpers {
    @JvmField val listProcessor = ListProcessor()

    /** Closes after a failure without hiding it: a second failure is added as suppressed. */
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable == null) return
        if (cause == null) {
            closeable.close()
            return
        }
        try {
            closeable.close()
        } catch (e: Throwable) {
            cause.addSuppressed(e)
        }
    }

    /** Emits a list's values to a collector in order. */
    class ListProcessor {
        fun process(items: List<*>?, consumer: FlowCollector<Any?>?, continuation: Continuation<Any?>): Any? =
            (suspend { consumer!!.emitAll(items!!.asFlow()) }).startCoroutineUninterceptedOrReturn(continuation)
    }
}

// Case 1, 2 and 20: flows collected with an explicit continuation.

interface ProducingFlow {
    fun collectTo(producer: ChannelProducer?, continuation: Continuation<Any?>): Any?
}

interface WrappingFlow {
    val upstream: Upstream

    interface Upstream {
        fun collect(collector: ValueCollector?, continuation: Continuation<Any?>): Any?
    }
}

interface ValueCollector {
    fun emit(value: Any?, continuation: Continuation<Any?>): Any?
}

// Case 8 to 12: DataStore's update and edit.

interface StoreEngine {
    val inMemoryCache: Cache

    fun coordinator(): Coordinator

    fun readAndInitOrThrow(continuation: Continuation<Any?>): Any?

    fun handleUpdate(update: UpdateMessage?, continuation: Continuation<Any?>): Any?

    interface Cache {
        fun currentState(): Any?
    }

    interface Coordinator {
        fun lock(block: TransformAndWriteBlock, continuation: Continuation<Any?>): Any?
    }
}

interface UpdateMessage {
    val transform: Any?
    val callerContext: CoroutineContext?
    val lastState: Any?
}

interface DataState {
    val value: Any?
}

interface ReadFailureState {
    val readException: Throwable
}

interface UninitializedState

interface FinalState {
    val finalException: Throwable
}

interface ReadingState

class TransformAndWriteBlock(
    @JvmField val store: StoreEngine,
    @JvmField val callerContext: CoroutineContext?,
    @JvmField val transform: Any?,
    completion: Continuation<Any?>?,
)

interface JavaDataStorage {
    val editInProgress: AtomicBoolean
    val dataStore: Store

    interface Store {
        fun updateData(transform: EditTransform, continuation: Continuation<Any?>): Any?

        fun data(): Flow<Any?>
    }
}

class EditBlock(@JvmField val action: Function1<Continuation<Any?>, Any?>?, completion: Continuation<Any?>?)

class EditTransform(@JvmField val block: EditBlock, completion: Continuation<Any?>?, @JvmField val kind: Int)

interface PreferenceMap {
    fun get(key: Preferences.Key<Any?>?): Any?
}

// Case 13, 16, 17 and 19.

interface UriHandlerHolder {
    val handler: Handler

    interface Handler {
        fun handle(uri: Uri?, continuation: Continuation<Any?>): Any?
    }
}

interface CoroutineScopeRef {
    fun coroutineContext(): CoroutineContext
}

interface ChangeChecker {
    fun checkChanges(continuation: Continuation<Any?>): Any?
}

interface ReleaseHandle {
    fun release()
}

// Case 18: a buffered channel's receive.

interface ChannelWorker {
    val counterHolder: Any?
    val scope: Any?
    val action: Any?
    val channel: Any?
}

interface CounterHolder {
    val counter: Any?
}

abstract class ReceiveChannelImpl {
    @Volatile @JvmField var receivers: Long = 0
    @Volatile @JvmField var receiveSegment: Any? = null

    abstract fun isClosedForReceive(): Boolean

    abstract fun receiveException(): Throwable

    abstract fun findSegmentReceive(id: Long, start: CellSegment): CellSegment?

    abstract fun updateCellReceive(segment: CellSegment, index: Int, counter: Long, waiter: Any?): Any?

    abstract fun sendersCounter(): Long

    companion object {
        @JvmField
        val RECEIVERS: AtomicLongFieldUpdater<ReceiveChannelImpl> =
            AtomicLongFieldUpdater.newUpdater(ReceiveChannelImpl::class.java, "receivers")

        @JvmField
        val RECEIVE_SEGMENT_OFFSET: Long =
            UnsafeAccess.UNSAFE.objectFieldOffset(ReceiveChannelImpl::class.java.getDeclaredField("receiveSegment"))
    }
}

interface CellSegment {
    val id: Long

    fun cleanPrev()
}

/** kotlinx's CancellableContinuationImpl as the receive loop uses it. */
interface ChannelWaiter {
    fun resumeWith(result: Any?)

    fun invokeOnCancellation(segment: CellSegment, index: Int)

    fun resume(value: Any?, onCancellation: ((Throwable) -> Unit)?)

    fun releaseClaimed()

    fun awaitResult(): Any?
}

object CancellableSupport {
    /** kotlinx's getOrCreateCancellableContinuation: only the receive loop above names it, and the app never runs that loop. */
    fun getOrCreateCancellable(delegate: Continuation<Any?>): ChannelWaiter =
        throw UnsupportedOperationException("channel receive is not run by this app")
}

class FailureResult(@JvmField val exception: Throwable)

object ChannelSymbols {
    const val SEGMENT_SIZE = 32
    @JvmField val SUSPEND = Any()
    @JvmField val FAILED = Any()
    @JvmField val SUSPEND_NO_WAITER = Any()
}

object UnsafeAccess {
    @JvmField
    val UNSAFE: Unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
}

// Case 21: LeafRoot.attach.

/** LeafRoot's work while its owner is started: Leaf's status and errors become Root's. */
class RootTaskBlock(
    @JvmField val task: LeafRoot?,
    completion: Continuation<Any?>?,
    @JvmField val kind: Int,
) : BlockLambda() {
    override suspend fun run(scope: CoroutineScope) {
        scope.launch { StatusCollector(task!!).run() }
        scope.launch { ErrorCollector(task!!).run() }
    }
}
