/*
 * Continuation that also re-enters StateMapper.k. n stores the resumed value, ORs the sign bit
 * into state and passes itself back to k with a null first argument.
 */
package com.evvario;

import unnamed.al;
import unnamed.cl;

public final class DisconnectContinuation extends cl {
    public Object value;
    public int state;
    public final StateMapper this$0;

    public DisconnectContinuation(StateMapper stateMapper, al continuation) {
        super(continuation);
        this.this$0 = stateMapper;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return this.this$0.k(null, this);
    }
}
