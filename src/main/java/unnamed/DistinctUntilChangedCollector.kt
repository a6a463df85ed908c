package unnamed

import kotlin.jvm.internal.Ref

class DistinctUntilChangedCollector : FlowCollector<Any?> {
    val kind: Int
    val lastValue: Ref.ObjectRef<Any?>
    val downstream: FlowCollector<Any?>

    // kind=0: forwards a value only when it differs from the last one (checks lastValue Ref)
    constructor(flow: DistinctValuesFlow, lastValue: Ref.ObjectRef<Any?>, downstream: FlowCollector<Any?>) {
        kind = 0
        this.lastValue = lastValue
        this.downstream = downstream
    }

    // kind=1: pass-through that records a thrown exception in lastValue
    constructor(downstream: FlowCollector<Any?>, lastValue: Ref.ObjectRef<Any?>) {
        kind = 1
        this.downstream = downstream
        this.lastValue = lastValue
    }

    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            val ref = lastValue
            // UNSET means nothing has been emitted yet, so the first value always passes, even
            // when it is null.
            if (ref.element === FlowSymbols.UNSET || !Equality.areEqual(ref.element, value)) {
                // Updated before emitting, so a downstream failure still leaves this value
                // recorded as the last one.
                ref.element = value
                downstream.emit(value)
            }
        } else {
            try {
                downstream.emit(value)
            } catch (e: Throwable) {
                // The exception is stored in the shared ref and then rethrown unchanged.
                lastValue.element = e
                throw e
            }
        }
    }
}
