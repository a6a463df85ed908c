/*
 * Flow collector that writes each emitted value into the status state of a LeafRoot, so the state
 * holds the latest status. It returns Unit at once and never suspends. A value that is not a
 * Root.Status throws ClassCastException.
 */
package com.evvario;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class StatusCallback implements FlowCollector<Object>
{
    public final LeafRoot root;
    
    public StatusCallback(LeafRoot root) {
        super();
        this.root = root;
    }
    
    @Override
    public final Object emit(final Object value, final Continuation continuation) {
        this.root.status.setValue((Root.Status)value);
        return Unit.INSTANCE;
    }
}
