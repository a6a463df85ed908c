package com.leaf;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * This class emits collected event data from the error flow to the owner's respective flow.
 */
public final class ErrorCollector implements FlowCollector {
    public final LeafController owner;

    public ErrorCollector(LeafController owner) { this.owner = owner; }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // The value must be a Leaf.Error. Unlike StatusCollector, this returns the result of emit
        // itself rather than Unit.
        return this.owner.errorChannel.emit((Leaf.Error) value, continuation);
    }
}
