package com.evvario;

import unnamed.al;
import unnamed.yy;

public final class ErrorCallback implements yy
{
    public final LeafRoot root;
    
    public ErrorCallback(LeafRoot root) {
        super();
        this.root = root;
    }
    
    /**
     * A value that is not a Root.Error throws ClassCastException. The forwarding call may suspend
     * under the same continuation.
     */
    @Override
    public final Object k(final Object o, final al continuation) {
        return this.root.errorFlow.k((Root.Error)o, continuation);
    }
}
