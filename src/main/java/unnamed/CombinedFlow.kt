/*
 * Implements one Flow whose collect works in one of three ways chosen by kind, with source holding
 * an upstream, a suspend block, or an array of flows. Kind 0 delegates to the upstream through a
 * forwarding collector, kind 1 runs the block against a CollectorScope, and any other kind builds
 * a combiner and starts it in a scope coroutine.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class CombinedFlow(
    val kind: Int,
    val source: Any?,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            // Collects the upstream through a forwarding collector
            0 -> {
                (source as UpstreamFlow).collect(ForwardingCollector(1, collector))
            }
            // Runs the block against a collector bound to the current context, releasing it afterwards
            1 -> {
                val scope = CollectorScope(collector, coroutineContext)
                // The scope is closed on both paths: before a thrown exception is rethrown, and
                // after a normal return.
                try {
                    @Suppress("UNCHECKED_CAST")
                    (source as suspend (CollectorScope) -> Any?).invoke(scope)
                } catch (e: Throwable) {
                    scope.close()
                    throw e
                }
                scope.close()
            }
            // Combines the array of flows inside a scope coroutine
            else -> {
                @Suppress("UNCHECKED_CAST")
                val flows = source as Array<Flow<Any?>>
                val arrayFactory = ArrayCollector(5, flows)
                val transform = DispatcherGroup(3, null)
                val combiner = CombineFlowSet(flows, arrayFactory, transform, collector, null)
                // Either returns the combined result directly or COROUTINE_SUSPENDED, in which
                // case the scope coroutine resumes the caller's continuation later.
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    val scopeCoroutine = FlowScopeCoroutine(continuation, continuation.context)
                    CombineScopeRunner.startOrReturn(scopeCoroutine, true, scopeCoroutine, combiner)
                }
            }
        }
    }
}
