package com.evvario;

import unnamed.al;
import unnamed.ra1;
import unnamed.yy;

public final class StatusCallback implements yy
{
    public final LeafRoot root;
    
    public StatusCallback(LeafRoot root) {
        super();
        this.root = root;
    }
    
    /**
     * A value that is not a Root.Status throws ClassCastException. The status is set directly, and
     * nothing here suspends.
     */
    @Override
    public final Object k(final Object value, final al continuation) {
        this.root.status.Q(null, (Root.Status)value);
        return ra1.a;
    }
}
