/*
 * Bundles many unrelated suspend bodies into one SuspendLambda, chosen by caseIndex: constraint
 * tracking and channel forwarding for background work constraints, connection screen loading, data
 * store updates and edits, news persistence, a channel consumer loop, and a raw-resource file
 * copy. A configured instance acts as a template. invoke calls create, which copies capture and
 * either the template's receiver or the lambda argument into a fresh instance, then runs
 * invokeSuspend on that copy. Each body is a state machine over suspendState, where 0 is the first
 * run and each later value marks where to resume after a suspension. Values a body still needs
 * after resuming are parked in receiver, because locals do not survive a suspension. The default
 * body uses suspendState for a resource id and never suspends.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.LifecycleOwner
import androidx.work.Logger
import androidx.work.WorkInfo
import androidx.work.impl.constraints.ConstraintsState
import com.leaf.LeafService
import com.bravotor.android.client.ui.connection.ConnectionFragment
import com.evvario.LeafRoot
import com.evvario.Root
import com.evvario.model.Config
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref

/**
 * Holds several suspend lambda bodies in one class; [caseIndex] selects the body
 * that [create] copies and [invokeSuspend] runs.
 */
class NewsLoadCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Fixed at construction and copied by create, so every instance made from a template runs the
     * same body. Values 0 through 21 select a named branch. Any other value, including the 22 set
     * by the file copy constructor, falls to the default branch in both create and invokeSuspend.
     */
    @JvmField
    val caseIndex: Int

    /**
     * Holds a per-body input and also parks values that must outlive a suspension. Bodies 0, 1, 2,
     * 7, 10, 17 and 20 receive the lambda's first argument here from create. Bodies 5, 6, 8, 9, 11
     * to 16, 19, 21 and the default copy the template's receiver. Bodies 3, 4 and 18 start with it
     * null. Several bodies null it right before a suspending call so the object is not held while
     * waiting.
     */
    @JvmField
    var receiver: Any? = null

    /**
     * The captured value each body reads its main object from. create passes it to the copy
     * unchanged, cast for most bodies to the type that body expects. A wrongly typed non-null
     * value therefore fails with ClassCastException in create.
     */
    @JvmField
    val capture: Any?

    // Resume label; the file copy body keeps the raw resource id here instead.
    @JvmField
    var suspendState: Int = 0

    /**
     * Builds the file copy instance. The service becomes receiver, the file name becomes capture
     * and the resource id goes into suspendState. create passes the id back through this
     * constructor, so it survives into each fresh copy.
     */
    constructor(leafService: LeafService?, fileName: String?, resourceId: Int, continuation: Continuation<Any?>?) : super(2, continuation) {
        this.caseIndex = 22
        this.receiver = leafService
        this.capture = fileName
        this.suspendState = resourceId
    }

    /**
     * Leaves receiver null. For bodies that take the lambda argument, create assigns it to
     * receiver afterwards.
     */
    constructor(capture: Any?, continuation: Continuation<Any?>?, caseIndex: Int) : super(2, continuation) {
        this.caseIndex = caseIndex
        this.capture = capture
    }

    constructor(receiver: Any?, capture: Any?, continuation: Continuation<Any?>?, caseIndex: Int) : super(2, continuation) {
        this.caseIndex = caseIndex
        this.receiver = receiver
        this.capture = capture
    }

    /**
     * Entry point as a two-argument function. It builds a fresh instance and runs it, with Unit as
     * the starting result, until it first suspends or finishes. invoke never runs this instance
     * itself, so its suspendState keeps its constructed value and repeated calls start
     * independently.
     */
    override fun invoke(obj: Any?, continuation: Any?): Any? {
        // Body 21 is built directly from this instance's receiver and capture and ignores obj,
        // which matches what create builds for 21.
        if (caseIndex == 21) {
            return NewsLoadCoroutine(
                receiver as LifecycleOwner?,
                capture as LeafRoot?,
                continuation as Continuation<Any?>?,
                21,
            ).invokeSuspend(Unit)
        }
        return (create(continuation as Continuation<Any?>?, obj) as NewsLoadCoroutine).invokeSuspend(Unit)
    }

    /**
     * Makes a fresh instance whose suspendState is 0, except for the default body. For example, a
     * template built with resource id R and file name F yields a copy with suspendState R and
     * capture F, so its invokeSuspend opens R and writes F.
     */
    override fun create(completion: Continuation<*>?, obj: Any?): Continuation<*> {
        val continuation = completion as Continuation<Any?>?
        val captured = this.capture
        return when (caseIndex) {
            // In body 0, obj becomes the ChannelProducer that constraint states are offered to.
            0 -> NewsLoadCoroutine(captured as ConstraintWatcher?, continuation, 0).apply { this.receiver = obj }
            1 -> NewsLoadCoroutine(captured as ProducingFlow?, continuation, 1).apply { this.receiver = obj }
            2 -> NewsLoadCoroutine(captured as WrappingFlow?, continuation, 2).apply { this.receiver = obj }
            // Bodies 3, 4 and 18 need only the captured value. receiver starts null and serves
            // only as a spill slot.
            3 -> NewsLoadCoroutine(captured as ConnectionFragment?, continuation, 3)
            4 -> NewsLoadCoroutine(captured as ConnectionFragment?, continuation, 4)
            5 -> NewsLoadCoroutine(receiver as Function2<Any?, Any?, Any?>?, captured, continuation, 5)
            6 -> NewsLoadCoroutine(receiver as Function2<Any?, Any?, Any?>?, captured as Ref.ObjectRef<Any?>?, continuation, 6)
            7 -> NewsLoadCoroutine(captured as List<*>?, continuation, 7).apply { this.receiver = obj }
            8 -> NewsLoadCoroutine(receiver as StoreEngine?, captured as UpdateMessage?, continuation, 8)
            9 -> NewsLoadCoroutine(receiver as Function2<Any?, Any?, Any?>?, captured as DataState?, continuation, 9)
            10 -> NewsLoadCoroutine(captured as StoreEngine?, continuation, 10).apply { this.receiver = obj }
            11 -> NewsLoadCoroutine(receiver as JavaDataStorage?, captured as Function1<Continuation<Any?>, Any?>?, continuation, 11)
            12 -> NewsLoadCoroutine(receiver as JavaDataStorage?, captured as Preferences.Key<Any?>?, continuation, 12)
            13 -> NewsLoadCoroutine(receiver as UriHandlerHolder?, captured as Uri?, continuation, 13)
            14 -> NewsLoadCoroutine(receiver as NetworkConstraintController?, captured as ChannelProducer?, continuation, 14)
            15 -> NewsLoadCoroutine(receiver as List<*>?, captured as NewsRepository?, continuation, 15)
            16 -> NewsLoadCoroutine(receiver as Function2<Any?, Any?, Any?>?, captured, continuation, 16)
            17 -> NewsLoadCoroutine(captured as Function1<Continuation<Any?>, Any?>?, continuation, 17).apply { this.receiver = obj }
            18 -> NewsLoadCoroutine(captured as ChannelWorker?, continuation, 18)
            19 -> NewsLoadCoroutine(receiver as ChangeChecker?, captured as ReleaseHandle?, continuation, 19)
            20 -> NewsLoadCoroutine(captured as ValueCollector?, continuation, 20).apply { this.receiver = obj }
            21 -> NewsLoadCoroutine(receiver as LifecycleOwner?, captured as LeafRoot?, continuation, 21)
            else -> NewsLoadCoroutine(receiver as LeafService?, captured as String?, suspendState, continuation)
        }
    }

    /**
     * Runs one step of the selected body. result is the outcome of the call that last suspended,
     * and throwOnFailure rethrows it if it carries a failure, before anything uses it. A body
     * returns COROUTINE_SUSPENDED to suspend, having first set suspendState so the resume enters
     * the right branch. A state the body does not define is reported through Failures.illegalState
     * and yields null.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (caseIndex) {
            // Registers a listener on the constraint tracker and offers the current constraint
            // status to the producer. It then suspends in awaitClose, passing a ListenerRemoval
            // built for the same watcher and listener.
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val producer = receiver as ChannelProducer
                    val watcher = capture as ConstraintWatcher
                    val listener = TrackerListener(watcher, producer)
                    val tracker = watcher.tracker
                    // The add and the size check share one lock. Among concurrent subscribers,
                    // only the one that takes the set from zero to one entry reads the system
                    // state and starts tracking.
                    synchronized(tracker.lock) {
                        // When add returns false, the listener was already present and nothing is
                        // offered.
                        if (tracker.listeners.add(listener)) {
                            // Example: the first subscriber finds size 1, reads the state and
                            // starts tracking. A second finds size 2 and reuses the stored
                            // currentState.
                            if (tracker.listeners.size == 1) {
                                tracker.currentState = tracker.readSystemState()
                                Logger.get().debug(
                                    StateTrackerLog.TAG,
                                    tracker.javaClass.simpleName + ": initial state = " + tracker.currentState,
                                )
                                tracker.startTracking()
                            }
                            // A constrained state maps to ConstraintsNotMet carrying
                            // watcher.reason(). Otherwise ConstraintsMet is offered.
                            val status: ConstraintsState =
                                if (watcher.isConstrained(tracker.currentState)) ConstraintsState.ConstraintsNotMet(watcher.reason()) else ConstraintsState.ConstraintsMet
                            producer.offer(status)
                        }
                    }
                    val removal = ListenerRemoval(0, capture as ConstraintWatcher?, listener)
                    // Set before the call. If awaitClose suspends, the resume re-enters
                    // invokeSuspend and must land in state 1 rather than registering again.
                    this.suspendState = 1
                    if (producer.awaitClose(removal, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            // Collects the captured ProducingFlow into the producer taken from receiver.
            1 -> {
                val producer = receiver as ChannelProducer?
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val flow = capture as ProducingFlow
                    // The producer is already held in a local and the state 1 branch never reads
                    // receiver, so clearing it drops the reference while suspended.
                    this.receiver = null
                    this.suspendState = 1
                    if (flow.collectTo(producer, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            // Same shape as body 1, but collects the wrapped upstream flow into the ValueCollector
            // given as the lambda argument.
            2 -> {
                val unit = Unit
                val collector = receiver as ValueCollector?
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val flow = capture as WrappingFlow
                    this.receiver = null
                    this.suspendState = 1
                    if (flow.upstream.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }

            // Loads the config from the fragment's root, has the news repository analyze it, then
            // runs ConfigUiBlock on the main dispatcher. State 1 resumes with the loaded config,
            // state 2 follows analyze and state 3 follows the UI block. A null config ends the
            // body with Unit before analyze.
            3 -> {
                val unit = Unit
                val connectionFragment = capture as ConnectionFragment
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                val config: Config
                // In state 2 the config comes back from receiver, where it was parked before
                // analyze, and the body goes straight to the UI step.
                if (state == 2) {
                    config = receiver as Config
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    val loaded: Any?
                    if (state != 0) {
                        if (state != 1) {
                            // State 3 means the UI block already finished, so only its result is
                            // checked.
                            if (state == 3) {
                                CoroutineSupport.throwOnFailure(result)
                                return unit
                            }
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        CoroutineSupport.throwOnFailure(result)
                        loaded = result
                    } else {
                        CoroutineSupport.throwOnFailure(result)
                        val root: Root = connectionFragment.root
                        this.suspendState = 1
                        loaded = root.getConfig(this)
                        if (loaded === suspended) {
                            return suspended
                        }
                    }
                    // A null config returns Unit, and neither analyze nor the UI block runs.
                    config = loaded as Config? ?: return unit
                    val newsRepository = connectionFragment.newsRepository
                    // Parked so the state 2 resume still has the config for ConfigUiBlock.
                    this.receiver = config
                    this.suspendState = 2
                    if (newsRepository.analyze(config, this) === suspended) {
                        return suspended
                    }
                }
                val block = ConfigUiBlock(connectionFragment, config, null)
                this.receiver = null
                this.suspendState = 3
                // runIn runs the block on Dispatchers.Main. Any value it returns other than
                // COROUTINE_SUSPENDED is dropped and Unit is returned.
                if (CoroutineLauncher.runIn(Dispatchers.Main, block, this) !== suspended) {
                    return unit
                }
                return suspended
            }

            // Fetches isExpanded through the fragment's ConnectionViewModel and stores it on the
            // fragment.
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                val connectionFragment: ConnectionFragment
                val loaded: Any?
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    connectionFragment = receiver as ConnectionFragment
                    CoroutineSupport.throwOnFailure(result)
                    loaded = result
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    connectionFragment = capture as ConnectionFragment
                    // viewModelLazy.value is read only on the first run. The cast fails if the
                    // lazy yields another type.
                    val viewModel = connectionFragment.viewModelLazy.value as ConnectionViewModel
                    // The fragment is stashed so the state 1 resume can store the fetched isExpanded
                    // on it. A null result sets storedIsExpanded to null.
                    this.receiver = connectionFragment
                    this.suspendState = 1
                    loaded = viewModel.fetchIsExpanded(this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                // Reached directly when fetchIsExpanded returns without suspending, or from the
                // state 1 resume. A non-Boolean result throws ClassCastException.
                connectionFragment.storedIsExpanded = loaded as Boolean?
                return Unit
            }

            // Calls the receiver function with the captured argument and this instance as
            // continuation, and returns its result as is. A COROUTINE_SUSPENDED from the function
            // therefore suspends this body too. On the state 1 resume, the delivered result
            // becomes the final value.
            5 -> {
                val state = this.suspendState
                val outcome: Any?
                if (state != 0) {
                    if (state == 1) {
                        CoroutineSupport.throwOnFailure(result)
                        outcome = result
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        // An unknown state falls through to return null after the report.
                        outcome = null
                    }
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val function = receiver as Function2<Any?, Any?, Any?>
                    val argument = capture
                    this.suspendState = 1
                    outcome = function.invoke(argument, this)
                }
                return outcome
            }

            // Like body 5, but the argument is read from the ObjectRef's element when the body
            // first runs, not when the instance was made. An assignment to element before that run
            // is what the function sees.
            6 -> {
                val state = this.suspendState
                val outcome: Any?
                if (state != 0) {
                    if (state == 1) {
                        CoroutineSupport.throwOnFailure(result)
                        outcome = result
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val function = receiver as Function2<Any?, Any?, Any?>
                    val element = (capture as Ref.ObjectRef<Any?>).element
                    this.suspendState = 1
                    outcome = function.invoke(element, this)
                }
                return outcome
            }

            // Hands the captured list and the FlowCollector given as lambda argument to
            // CommonHelpers.listProcessor, and suspends if process does.
            7 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val consumer = receiver as FlowCollector<Any?>?
                    val processor = CommonHelpers.listProcessor
                    val items = capture as List<*>?
                    this.suspendState = 1
                    if (processor.process(items, consumer, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            // Applies an update to the store according to its in-memory cached state. A DataState
            // goes straight to a locked TransformAndWriteBlock (state 1). A read failure or
            // uninitialized state first runs readAndInitOrThrow (state 2), then the locked write
            // (state 3). A FinalState rethrows its exception, and a ReadingState is reported as an
            // illegal state. States 1 and 3 return the lock's result as the body's result.
            8 -> {
                val update = capture as UpdateMessage
                val store = receiver as StoreEngine
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state == 1) {
                        CoroutineSupport.throwOnFailure(result)
                        return result
                    }
                    if (state != 2) {
                        if (state != 3) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        CoroutineSupport.throwOnFailure(result)
                        return result
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val current = store.inMemoryCache.currentState()
                    if (current is DataState) {
                        val transform = update.transform
                        val callerContext = update.callerContext
                        this.suspendState = 1
                        // The lock call's result is returned directly. A suspension there ends
                        // this step with COROUTINE_SUSPENDED, and the later state 1 resume returns
                        // the written result.
                        return store.coordinator().lock(TransformAndWriteBlock(store, callerContext, transform, null), this)
                    }
                    // Only ReadFailureState and UninitializedState get past this test to the
                    // re-read below. Every other state is handled inside this block.
                    if (current !is ReadFailureState && current !is UninitializedState) {
                        if (current is FinalState) {
                            throw current.finalException
                        }
                        if (current is ReadingState) {
                            Failures.illegalState("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        } else {
                            Failures.noWhenBranch()
                        }
                        return null
                    }
                    // Compares by identity, not equality: a re-read is allowed only when the
                    // current state is the exact instance the update recorded as lastState.
                    // Otherwise the current state's read exception is thrown.
                    if (current !== update.lastState) {
                        throw (current as ReadFailureState).readException
                    }
                    this.suspendState = 2
                    if (store.readAndInitOrThrow(this) === suspended) {
                        return suspended
                    }
                }
                // Reached after readAndInitOrThrow, either without suspending from state 0 or on
                // the state 2 resume. The transform and context are read again from the update
                // because locals were not kept.
                val transform = update.transform
                val callerContext = update.callerContext
                this.suspendState = 3
                return store.coordinator().lock(TransformAndWriteBlock(store, callerContext, transform, null), this)
            }

            // Like body 5, but the function receives the value held by the captured DataState.
            9 -> {
                val state = this.suspendState
                val outcome: Any?
                if (state != 0) {
                    if (state == 1) {
                        CoroutineSupport.throwOnFailure(result)
                        outcome = result
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val function = receiver as Function2<Any?, Any?, Any?>
                    val value = (capture as DataState).value
                    this.suspendState = 1
                    outcome = function.invoke(value, this)
                }
                return outcome
            }

            // Passes the update given as lambda argument to the captured store's handleUpdate.
            10 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val update = receiver as UpdateMessage?
                    val store = capture as StoreEngine
                    this.suspendState = 1
                    if (store.handleUpdate(update, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            // Guards JavaDataStorage.edit against nesting with the editInProgress flag and runs
            // the edit through dataStore.updateData. The flag is set before the update. It is
            // cleared on every exit: a failure while starting, a failure delivered on resume, a
            // failing cast, and the normal return. It stays true while suspended in updateData.
            11 -> {
                val storage = receiver as JavaDataStorage
                val editInProgress = storage.editInProgress
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                val edited: Any?
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    edited = try {
                        CoroutineSupport.throwOnFailure(result)
                        result
                    } catch (e: Throwable) {
                        editInProgress.set(false)
                        throw e
                    }
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val current = editInProgress.get()
                    // Comparing with true also treats a null flag value as no edit in progress.
                    if (current == true) {
                        Failures.illegalState("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
                        return null
                    }
                    // Set before updateData, so an edit started from inside the callback sees true
                    // and is refused.
                    editInProgress.set(true)
                    edited = try {
                        val dataStore = storage.dataStore
                        val block = EditBlock(capture as Function1<Continuation<Any?>, Any?>?, null)
                        this.suspendState = 1
                        val updated = dataStore.updateData(EditTransform(block, null, 1), this)
                        // Returning here leaves the flag set. It is cleared only when the state 1
                        // branch resumes.
                        if (updated === suspended) {
                            return suspended
                        }
                        updated
                    } catch (e: Throwable) {
                        editInProgress.set(false)
                        throw e
                    }
                }
                // A result that is not a PreferenceMap throws ClassCastException here. The flag is
                // still cleared before rethrowing.
                val preferences = try {
                    edited as PreferenceMap?
                } catch (e: Throwable) {
                    editInProgress.set(false)
                    throw e
                }
                editInProgress.set(false)
                return preferences
            }

            // Reads the first value from the data store and looks up the captured key. Returns
            // null when that value is null or the key has no entry; otherwise returns the stored
            // value.
            12 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                val loaded: Any?
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                    loaded = result
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val data = (receiver as JavaDataStorage).dataStore.data()
                    this.suspendState = 1
                    loaded = CoroutineSupport.firstOrNull(data, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                // Reached directly or after the state 1 resume. A null result skips the lookup.
                val preferences = loaded as PreferenceMap?
                if (preferences != null) {
                    val value = preferences.get(capture as Preferences.Key<Any?>?)
                    if (value != null) {
                        return value
                    }
                }
                return null
            }

            // Passes the captured Uri to the handler held by the UriHandlerHolder receiver.
            13 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val handler = (receiver as UriHandlerHolder).handler
                    val uri = capture as Uri?
                    this.suspendState = 1
                    if (handler.handle(uri, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            // Waits 1000 ms through Delays.delay, then logs and offers ConstraintsNotMet with the
            // connectivity stop reason to the captured producer. If the delay does not suspend,
            // the log and offer run in the same call.
            14 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    this.suspendState = 1
                    if (Delays.delay(1000L, this) === suspended) {
                        return suspended
                    }
                }
                Logger.get().debug(
                    NetworkConstraintLog.TAG,
                    "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms",
                )
                (capture as ChannelProducer).offer(ConstraintsState.ConstraintsNotMet(WorkInfo.STOP_REASON_CONSTRAINT_CONNECTIVITY))
                return Unit
            }

            // Stores each id from the receiver list as a NewsEntry stamped with the current time.
            // It then runs a NewsDaoOperation over the entries on the repository's database
            // through performSuspending.
            15 -> {
                val unit = Unit
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    // Read once before the loop, so every entry in one call shares the same
                    // timestamp. For ids a and b at time T, the entries are (a, T) and (b, T).
                    val currentTimeMillis = System.currentTimeMillis()
                    val ids = receiver as List<*>
                    // The initial capacity comes from CollectionSizes.sizeOrDefault, with 10 as
                    // the fallback argument.
                    val entries = ArrayList<NewsEntry>(CollectionSizes.sizeOrDefault(ids, 10))
                    for (id in ids) {
                        // Each id is cast to String?, so a non-String element throws
                        // ClassCastException before anything is written.
                        entries.add(NewsEntry(id as String?, currentTimeMillis))
                    }
                    val dao = (capture as NewsRepository).dao
                    this.suspendState = 1
                    if (CoroutineSupport.performSuspending(dao.database, false, true, NewsDaoOperation(0, dao, entries), this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }

            // Same steps as body 5: the receiver function gets the captured argument and its
            // result is returned as is.
            16 -> {
                val state = this.suspendState
                val outcome: Any?
                if (state != 0) {
                    if (state == 1) {
                        CoroutineSupport.throwOnFailure(result)
                        outcome = result
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val function = receiver as Function2<Any?, Any?, Any?>
                    val argument = capture
                    this.suspendState = 1
                    outcome = function.invoke(argument, this)
                }
                return outcome
            }

            // Runs the captured action only when the receiver scope's context holds a
            // TransactionMarker.KEY element, and returns the action's result as is. State 1
            // returns the resumed result.
            17 -> {
                val state = this.suspendState
                if (state != 0) {
                    if (state == 1) {
                        CoroutineSupport.throwOnFailure(result)
                        return result
                    }
                    // An unknown state, like a missing marker, is reported through
                    // Failures.illegalState and then reaches the null return.
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    if ((receiver as CoroutineScopeRef).coroutineContext().get(TransactionMarker.KEY) != null) {
                        val action = capture as Function1<Continuation<Any?>, Any?>
                        this.suspendState = 1
                        return action.invoke(this)
                    }
                    Failures.illegalState("Expected a TransactionElement in the CoroutineContext but none was found.")
                }
                return null
            }

            // Consumes the worker's channel. Each round receives one element, passes it to the
            // worker's action and decrements the shared counter; the body stops with Unit when the
            // counter reaches zero. State 1 resumes with a received element, and state 2 resumes
            // after the action finishes.
            18 -> {
                val worker = capture as ChannelWorker
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        CoroutineSupport.throwOnFailure(result)
                    } else {
                        // On a state 1 resume, the action comes back from receiver, where it was
                        // stored before receiving. result is the received element.
                        val action: Function2<Any?, Any?, Any?> = receiver as NewsLoadCoroutine
                        CoroutineSupport.throwOnFailure(result)
                        this.receiver = null
                        this.suspendState = 2
                        if (action.invoke(result, this) === suspended) {
                            return suspended
                        }
                    }
                    // Each handled element decrements the counter once. With a counter of 2, the
                    // first element leaves 1 and loops; the second leaves 0 and returns Unit.
                    if (((worker.counterHolder as CounterHolder).counter as AtomicInteger).decrementAndGet() == 0) {
                        return Unit
                    }
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    // The first run requires a positive counter. At zero or below, it reports a
                    // failed check and returns null without receiving.
                    if (((worker.counterHolder as CounterHolder).counter as AtomicInteger).get() <= 0) {
                        Failures.illegalState("Check failed.")
                        return null
                    }
                }
                // Receives one element per round and hands it to the action until the counter reaches zero.
                while (true) {
                    JobChecks.ensureActive((worker.scope as CoroutineScopeRef).coroutineContext())
                    val action: Function2<Any?, Any?, Any?> = worker.action as NewsLoadCoroutine
                    val channel = worker.channel as ReceiveChannelImpl
                    // Stored before receiving, so a suspended receive can resume in state 1 and
                    // still find the action.
                    this.receiver = action
                    this.suspendState = 1
                    // Each attempt claims a fresh cell index by incrementing the channel's
                    // receivers counter, then splits it into a segment id and a cell within that
                    // segment. If SEGMENT_SIZE were 32, index 70 would be cell 6 of segment 2.
                    val receivers = ReceiveChannelImpl.RECEIVERS
                    val segmentOffset = ReceiveChannelImpl.RECEIVE_SEGMENT_OFFSET
                    // The current receive segment is read with a volatile load at
                    // RECEIVE_SEGMENT_OFFSET, so writes by other threads are visible.
                    var segment = UnsafeAccess.UNSAFE.getObjectVolatile(channel, segmentOffset) as CellSegment
                    var element: Any? = null
                    while (true) {
                        // Checked before each claim. A channel closed for receiving throws its
                        // receive exception out of the body.
                        if (channel.isClosedForReceive()) {
                            val exception = channel.receiveException()
                            throw exception
                        }
                        val index = receivers.getAndIncrement(channel)
                        val segmentSize = ChannelSymbols.SEGMENT_SIZE
                        val segmentId = index / segmentSize
                        val cell = (index % segmentSize).toInt()
                        if (segment.id != segmentId) {
                            // When findSegmentReceive returns null, the claimed index is abandoned
                            // and the loop claims another.
                            segment = channel.findSegmentReceive(segmentId, segment) ?: continue
                        }
                        // The first try passes no waiter, so a ready element comes back directly.
                        element = channel.updateCellReceive(segment, cell, index, null)
                        val suspendMark = ChannelSymbols.SUSPEND
                        if (element === suspendMark) {
                            Failures.illegalState("unexpected")
                            return null
                        }
                        val failedMark = ChannelSymbols.FAILED
                        // A FAILED cell is skipped in favour of the next index. cleanPrev runs
                        // only while the index is below the senders counter.
                        if (element === failedMark) {
                            if (index < channel.sendersCounter()) {
                                segment.cleanPrev()
                            }
                            continue
                        }
                        if (element === ChannelSymbols.SUSPEND_NO_WAITER) {
                            // No element yet: wait for one on a cancellable continuation.
                            val waiter = CancellableSupport.getOrCreateCancellable(CoroutineSupport.intercepted(this))
                            try {
                                // Tries the same cell again with the waiter installed. SUSPEND
                                // registers the waiter and ties cancellation to this cell. FAILED
                                // moves on to the inner loop over later cells. Any other value is
                                // an element, which resumes the waiter at once.
                                val retried = channel.updateCellReceive(segment, cell, index, waiter)
                                if (retried === suspendMark) {
                                    waiter.invokeOnCancellation(segment, cell)
                                } else if (retried === failedMark) {
                                    if (index < channel.sendersCounter()) {
                                        segment.cleanPrev()
                                    }
                                    // Mirrors the outer loop, but installs the waiter in each new
                                    // cell and resumes it with the element or the closing
                                    // exception instead of returning.
                                    var nextSegment = UnsafeAccess.UNSAFE.getObjectVolatile(channel, segmentOffset) as CellSegment
                                    while (true) {
                                        if (channel.isClosedForReceive()) {
                                            val exception = channel.receiveException()
                                            waiter.resumeWith(FailureResult(exception))
                                            break
                                        }
                                        val nextIndex = receivers.getAndIncrement(channel)
                                        val nextSegmentSize = ChannelSymbols.SEGMENT_SIZE
                                        val nextSegmentId = nextIndex / nextSegmentSize
                                        val nextCell = (nextIndex % nextSegmentSize).toInt()
                                        if (nextSegment.id != nextSegmentId) {
                                            nextSegment = channel.findSegmentReceive(nextSegmentId, nextSegment) ?: continue
                                        }
                                        val next = channel.updateCellReceive(nextSegment, nextCell, nextIndex, waiter)
                                        if (next === ChannelSymbols.SUSPEND) {
                                            waiter.invokeOnCancellation(nextSegment, nextCell)
                                            break
                                        }
                                        if (next === ChannelSymbols.FAILED) {
                                            if (nextIndex < channel.sendersCounter()) {
                                                nextSegment.cleanPrev()
                                            }
                                            continue
                                        }
                                        if (next === ChannelSymbols.SUSPEND_NO_WAITER) {
                                            // With a waiter installed, SUSPEND_NO_WAITER is
                                            // treated as impossible and thrown.
                                            throw IllegalStateException("unexpected")
                                        }
                                        nextSegment.cleanPrev()
                                        waiter.resume(next, null)
                                        break
                                    }
                                } else {
                                    segment.cleanPrev()
                                    waiter.resume(retried, null)
                                }
                            } catch (e: Throwable) {
                                // If registering the waiter throws, releaseClaimed runs before the
                                // exception propagates.
                                waiter.releaseClaimed()
                                throw e
                            }
                            // Yields the element, or COROUTINE_SUSPENDED when none has arrived
                            // yet. In that case the element arrives later as result on the state 1
                            // resume.
                            element = waiter.awaitResult()
                        } else {
                            segment.cleanPrev()
                        }
                        break
                    }
                    if (element === suspended) {
                        return suspended
                    }
                    // Cleared before the action runs, since state 2 needs only the counter, which
                    // is read from the worker.
                    this.receiver = null
                    this.suspendState = 2
                    if (action.invoke(element, this) === suspended) {
                        return suspended
                    }
                    if (((worker.counterHolder as CounterHolder).counter as AtomicInteger).decrementAndGet() == 0) {
                        return Unit
                    }
                }
            }

            // Calls checkChanges on the receiver and releases the captured handle once that
            // finishes, on success and on every failure path. The handle is not released while
            // suspended in checkChanges.
            19 -> {
                val handle = capture as ReleaseHandle
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                val loaded: Any?
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    loaded = try {
                        CoroutineSupport.throwOnFailure(result)
                        result
                    } catch (e: Throwable) {
                        handle.release()
                        throw e
                    }
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    loaded = try {
                        val checker = receiver as ChangeChecker
                        this.suspendState = 1
                        val changes = checker.checkChanges(this)
                        if (changes === suspended) {
                            return suspended
                        }
                        changes
                    } catch (e: Throwable) {
                        handle.release()
                        throw e
                    }
                }
                try {
                    // A result that is not a Set throws ClassCastException here. The handle is
                    // still released before rethrowing.
                    val set = loaded as Set<*>?
                } catch (e: Throwable) {
                    handle.release()
                    throw e
                }
                handle.release()
                return Unit
            }

            // Emits the lambda argument to the captured ValueCollector. The value is copied to a
            // local first because receiver is nulled before emit runs.
            20 -> {
                val value = receiver
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val collector = capture as ValueCollector
                    this.receiver = null
                    this.suspendState = 1
                    if (collector.emit(value, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            // Runs RootTaskBlock for the captured root through LifecycleSupport.repeatOnStarted on
            // the receiver owner.
            21 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.suspendState
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val owner = receiver as LifecycleOwner?
                    val block = RootTaskBlock(capture as LeafRoot?, null, 7)
                    this.suspendState = 1
                    if (LifecycleSupport.repeatOnStarted(owner, block, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            else -> {
                // Copies the raw resource into an app-private file and returns the byte count.
                CoroutineSupport.throwOnFailure(result)
                // Has no state machine and never suspends. It copies the whole resource in one
                // call and returns the count, since suspendState carries the resource id rather
                // than a label. The service is used as the Context.
                val context: Context = receiver as LeafService
                // MODE_PRIVATE opens an app-private file and replaces any existing content.
                val stream: FileOutputStream = context.openFileOutput(capture as String?, Context.MODE_PRIVATE)
                val resourceId = this.suspendState
                // Streams close innermost first. On success the input closes, then the output. On
                // failure, closeFinally closes the input with the error, the exception reaches the
                // outer catch, and closeFinally closes the output.
                val copied = try {
                    val input: InputStream = context.resources.openRawResource(resourceId)
                    val total = try {
                        val buffer = ByteArray(8192)
                        // read returns -1 at the end of the resource, which ends the loop. Each
                        // pass writes exactly the bytes just read into the 8192-byte buffer.
                        var read = input.read(buffer)
                        var count = 0L
                        while (read >= 0) {
                            stream.write(buffer, 0, read)
                            // The total is a Long, so a copy larger than Int.MAX_VALUE bytes, such
                            // as 3,000,000,000, is still counted correctly.
                            count += read.toLong()
                            read = input.read(buffer)
                        }
                        count
                    } catch (e: Throwable) {
                        CommonHelpers.closeFinally(input, e)
                        throw e
                    }
                    input.close()
                    total
                } catch (e: Throwable) {
                    CommonHelpers.closeFinally(stream, e)
                    throw e
                }
                stream.close()
                // Returned boxed as the body's result. A zero-length resource creates an empty
                // file and returns 0.
                return copied
            }
        }
    }
}
