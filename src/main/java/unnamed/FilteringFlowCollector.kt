/*
 * Wraps a downstream collector and, by kind, filters values with a Predicate, runs a ValueAction
 * before forwarding, or for any other kind hands the downstream as a Receiver and the value as a
 * Message to an Action.
 */
package unnamed

class FilteringFlowCollector : FlowCollector<Any?> {
    val kind: Int
    val predicate: Any?
    val downstream: Any?

    constructor(downstream: FlowCollector<Any?>, action: ValueAction) {
        this.kind = 1
        this.downstream = downstream
        this.predicate = action
    }

    constructor(kind: Int, predicate: Any?, downstream: Any?) {
        this.kind = kind
        this.predicate = predicate
        this.downstream = downstream
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val filter = predicate as Predicate
                // A rejected value ends collection by throwing an Abort that carries this
                // collector, rather than being skipped.
                if (!filter.test(value)) throw Abort(this)
                @Suppress("UNCHECKED_CAST")
                (downstream as FlowCollector<Any?>).emit(value)
            }
            1 -> {
                (predicate as ValueAction).perform(value)
                @Suppress("UNCHECKED_CAST")
                (downstream as FlowCollector<Any?>).emit(value)
            }
            else -> {
                (predicate as Action).run(downstream as Receiver, value as Message)
            }
        }
    }
}
