/*
 * Continuation for Root.Companion.getBlacklist. On resume, n keeps the result in value, sets the
 * top bit of state, and calls getBlacklist again with a null argument and itself.
 */
package com.evvario;

import unnamed.al;
import unnamed.cl;

public final class GetBlacklistContinuation extends cl {
    public Object value;
    public int state;
    public final Root.Companion this$0;

    public GetBlacklistContinuation(Root.Companion companion, al continuation) {
        super(continuation);
        this.this$0 = companion;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return this.this$0.getBlacklist(null, this);
    }
}
