package unnamed

import android.net.Uri
import androidx.lifecycle.Lifecycle
import com.evvario.ErrorCollector
import com.evvario.LeafRoot
import com.evvario.StatusCollector
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLongFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import sun.misc.Unsafe

// The names NewsLoadCoroutine's bodies use. Most bodies are library internals inlined into it
// (WorkManager constraint tracking, DataStore updates, channel receive, Room) that this app never
// runs: those names are the library's own classes where one fits (NewsAliases.kt), else the members
// the bodies use and nothing more.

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

    fun awaitClose(block: () -> Unit, continuation: CoroutineContinuation): Any?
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

object ChannelUtils {
    fun awaitClose(producer: ChannelProducer, block: () -> Unit, continuation: CoroutineContinuation): Any? =
        producer.awaitClose(block, continuation)
}

object Delays {
    fun delay(millis: Long, continuation: CoroutineContinuation): Any? =
        (suspend { kotlinx.coroutines.delay(millis) }).startCoroutineUninterceptedOrReturn(continuation)
}

object ContextSwitcher {
    @Suppress("UNCHECKED_CAST")
    fun withContext(context: CoroutineContext, block: TwoArgFunction, continuation: CoroutineContinuation): Any? =
        (suspend { withContext(context, block as suspend CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(continuation)
}

/** Runs the block each time the owner reaches STARTED, cancelling it when the owner stops. */
object FlowSupport {
    @Suppress("UNCHECKED_CAST")
    fun collectWith(owner: SourceFlow?, block: TwoArgFunction, continuation: CoroutineContinuation): Any? =
        (suspend { owner!!.repeatOnLifecycle(Lifecycle.State.STARTED, block as suspend CoroutineScope.() -> Unit) })
            .startCoroutineUninterceptedOrReturn(continuation)
}

object DispatcherSet {
    @JvmField val background: CoroutineDispatcher = Dispatchers.IO
}

object MainDispatcherHolder {
    @JvmField val dispatcher: CoroutineDispatcher = Dispatchers.Main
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
        fun process(items: List<*>?, consumer: ListConsumer?, continuation: CoroutineContinuation): Any? =
            (suspend { consumer!!.emitAll(items!!.asFlow()) }).startCoroutineUninterceptedOrReturn(continuation)
    }
}

// Case 1, 2 and 20: flows collected with an explicit continuation.

interface ProducingFlow {
    fun collectTo(producer: ChannelProducer?, continuation: CoroutineContinuation): Any?
}

interface WrappingFlow {
    val upstream: Upstream

    interface Upstream {
        fun collect(collector: ValueCollector?, continuation: CoroutineContinuation): Any?
    }
}

interface ValueCollector {
    fun emit(value: Any?, continuation: CoroutineContinuation): Any?
}

// Case 8 to 12: DataStore's update and edit.

interface StoreEngine {
    val inMemoryCache: Cache

    fun coordinator(): Coordinator

    fun readAndInitOrThrow(continuation: CoroutineContinuation): Any?

    fun handleUpdate(update: UpdateMessage?, continuation: CoroutineContinuation): Any?

    interface Cache {
        fun currentState(): Any?
    }

    interface Coordinator {
        fun lock(block: TransformAndWriteBlock, continuation: CoroutineContinuation): Any?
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
    completion: CoroutineContinuation?,
)

interface JavaDataStorage {
    val editInProgress: AtomicBoolean
    val dataStore: Store

    interface Store {
        fun updateData(transform: EditTransform, continuation: CoroutineContinuation): Any?

        fun data(): Flow<Any?>
    }
}

class EditBlock(@JvmField val action: SuspendAction?, completion: CoroutineContinuation?)

class EditTransform(@JvmField val block: EditBlock, completion: CoroutineContinuation?, @JvmField val kind: Int)

interface PreferenceMap {
    fun get(key: PreferenceKey?): Any?
}

// Case 13, 16, 17 and 19.

interface UriHandlerHolder {
    val handler: Handler

    interface Handler {
        fun handle(uri: Uri?, continuation: CoroutineContinuation): Any?
    }
}

interface CoroutineScopeRef {
    fun coroutineContext(): CoroutineContext
}

interface ChangeChecker {
    fun checkChanges(continuation: CoroutineContinuation): Any?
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
    fun getOrCreateCancellable(delegate: CoroutineContinuation): ChannelWaiter =
        throw UnsupportedOperationException("channel receive is not run by this app")
}

class FailureResult(@JvmField val exception: Throwable)

object ChannelSymbols {
    const val SEGMENT_SIZE = 32
    @JvmField val SUSPEND = Any()
    @JvmField val FAILED = Any()
    @JvmField val SUSPEND_NO_WAITER = Any()
}

object StackRecovery {
    @JvmField val mode: Boolean = System.getProperty("kotlinx.coroutines.stacktrace.recovery") != "false"
}

object UnsafeAccess {
    @JvmField
    val UNSAFE: Unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
}

// Case 21: LeafRoot.attach.

/** LeafRoot's work while its owner is started: Leaf's status and errors become Root's. */
class RootTaskBlock(
    @JvmField val task: LeafRoot?,
    completion: CoroutineContinuation?,
    @JvmField val kind: Int,
) : BlockLambda() {
    override suspend fun run(scope: CoroutineScope) {
        scope.launch { StatusCollector(task!!).run() }
        scope.launch { ErrorCollector(task!!).run() }
    }
}
