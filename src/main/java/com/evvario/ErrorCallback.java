/*
 * Flow collector that forwards each value into the errorFlow of a LeafRoot. A value that is not a
 * Root.Error throws ClassCastException. The result of emit is returned unchanged, so a suspension
 * there carries through.
 */
package com.evvario;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ErrorCallback implements FlowCollector<Object>
{
    public final LeafRoot root;
    
    public ErrorCallback(LeafRoot root) {
        super();
        this.root = root;
    }
    
    @Override
    public final Object emit(final Object value, final Continuation continuation) {
        return this.root.errorFlow.emit((Root.Error)value, continuation);
    }
}
