/*
 * Holds a single current value that many coroutines can collect, and each update wakes suspended
 * collectors. The value lives in a volatile field that is read and written through Unsafe at
 * STATE_OFFSET, with null stored as FlowHelpers.NULL. compareAndSet changes the value under the
 * object's lock and then walks the collector slots outside it, with sequence coordinating updates
 * that arrive during that walk. Each collect call takes a slot, emits whenever the value differs
 * from the last one it emitted, and suspends on its slot until compareAndSet marks it.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

class StateFlowImpl(initial: Any?) : AbstractSlotFlow<StateSlot>(), Flow<Any?>, FuseableFlow, StateFlow<Any?>, MutableStateFlow<Any?>, FlowCollector<Any?> {
    @Volatile
    private var `_state$volatile`: Any? = initial
    /**
     * Even while no notification pass runs and odd during one, with each update during a pass
     * adding 2. Example: 0 becomes 1 when a pass starts, and a concurrent update makes it 3. The
     * pass then sees 3 instead of 1, repeats with fresh slots, and finally sets 4.
     */
    var sequence = 0

    override val value: Any?
        get() {
            val v = UnsafeAccess.UNSAFE.getObjectVolatile(this, STATE_OFFSET)
            return if (v === FlowHelpers.NULL) null else v
        }

    fun setValue(value: Any?) {
        // A null expect makes compareAndSet skip the comparison, so this is an unconditional set.
        this.compareAndSet(null, value ?: FlowHelpers.NULL)
    }

    fun compareAndSet(expect: Any?, update: Any?): Boolean {
        var i: Int
        var slots: Array<StateSlot?>?
        synchronized(this) {
            val objectVolatile = UnsafeAccess.UNSAFE.getObjectVolatile(this, STATE_OFFSET)
            if (expect != null && objectVolatile != expect) return false
            if (objectVolatile == update) return true
            UnsafeAccess.UNSAFE.putObjectVolatile(this, STATE_OFFSET, update)
            i = sequence
            // Odd sequence: another call is already notifying the slots and will see this update.
            if (i and 1 != 0) {
                sequence = i + 2
                return true
            }
            val next = i + 1
            sequence = next
            slots = this.slots
            i = next
        }
        while (true) {
            val currentSlots = slots
            if (currentSlots != null) {
                for (slot in currentSlots) {
                    if (slot != null) {
                        val slotState = slot.value
                        slotLoop@ while (true) {
                            // A null state or PENDING needs no action. NONE becomes PENDING so a
                            // collector that has not suspended yet re-reads the value. Any other
                            // state is a suspended continuation, which is reset to NONE and
                            // resumed.
                            val current = slotState.get() ?: break
                            val pending = SlotStates.PENDING
                            if (current === pending) break
                            val none = SlotStates.NONE
                            if (current === none) {
                                do {
                                    if (slotState.compareAndSet(current, pending)) break@slotLoop
                                } while (slotState.get() === current)
                                continue
                            }
                            do {
                                if (slotState.compareAndSet(current, none)) {
                                    (current as CancellableContinuation<Unit>).resume(Unit)
                                    break@slotLoop
                                }
                            } while (slotState.get() === current)
                        }
                    }
                }
            }
            synchronized(this) {
                val seq = sequence
                // An unchanged sequence means no update arrived during the pass, so it becomes
                // even again and the call returns; otherwise the pass repeats.
                if (seq == i) {
                    sequence = i + 1
                    return true
                }
                slots = this.slots
                i = seq
            }
        }
    }

    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<Any?> {
        // Returns this flow unchanged for capacity 0, 1 or -2 with DROP_OLDEST; other combinations
        // go through FlowFusion.fuse.
        return if ((capacity >= 0 && capacity < 2 || capacity == -2) && onBufferOverflow == BufferOverflow.DROP_OLDEST) this
        else FlowFusion.fuse(this, context, capacity, onBufferOverflow)
    }

    override suspend fun collect(collector: FlowCollector<Any?>) : Nothing {
        val slot = this.allocateSlot() as StateSlot
        try {
            val collectorJob = coroutineContext[Job]
            var oldState: Any? = null

            while (true) {
                val objectVolatile = UnsafeAccess.UNSAFE.getObjectVolatile(this, STATE_OFFSET)
                if (collectorJob != null && !collectorJob.isActive) throw collectorJob.getCancellationException()
                // oldState starts null, so the first value is always emitted. Later values are
                // emitted only when not equal to the previous one, and several updates between
                // reads show up as the latest only.
                if (oldState == null || oldState != objectVolatile) {
                    collector.emit(if (objectVolatile === FlowHelpers.NULL) null else objectVolatile)
                    oldState = objectVolatile
                }
                // Wait for the next update unless one was already marked pending.
                if (slot.value.getAndSet(SlotStates.NONE)!! !== SlotStates.PENDING) {
                    // If installing the continuation fails because the slot has left NONE, an
                    // update already arrived, so the coroutine resumes at once.
                    suspendCancellableCoroutine<Unit> { cont ->
                        while (!slot.value.compareAndSet(SlotStates.NONE, cont)) {
                            if (slot.value.get() !== SlotStates.NONE) {
                                cont.resume(Unit)
                                break
                            }
                        }
                    }
                }
            }
        } finally {
            // The slot is freed even when emit throws or the job is cancelled.
            this.freeSlot(slot)
        }
    }

    override fun createSlot(): StateSlot = StateSlot()

    override fun createSlotArray(): Array<StateSlot?> = arrayOfNulls<StateSlot>(2)

    override suspend fun emit(value: Any?) {
        this.setValue(value)
    }

    companion object {
        /**
         * Looked up by field name, so renaming the backing field breaks every Unsafe access.
         */
        val STATE_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(StateFlowImpl::class.java.getDeclaredField("_state\$volatile"))
    }
}
