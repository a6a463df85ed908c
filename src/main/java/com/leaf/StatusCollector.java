package com.leaf;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

/**
 * This class emits collected event data from the `status` flow to the owner's respective flow.
 */
public final class StatusCollector implements FlowCollector {
    public final LeafController owner;

    public StatusCollector(LeafController owner) { this.owner = owner; }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // The incoming value must be a Leaf.Status, or the cast throws. The result of emit is
        // dropped and Unit is returned.
        this.owner.statusState.emit((Leaf.Status) value, continuation);
        return Unit.INSTANCE;
    }
}
