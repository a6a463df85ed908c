/*
 * Continuation for StateMapper.k. On resume, n saves the result and sets the top bit of state
 * while keeping the lower bits. It then calls k again with a null argument and this object.
 */
package com.evvario;

import unnamed.al;
import unnamed.cl;

public final class ConnectStepContinuation extends cl {
    public Object value;
    public int state;
    public final StateMapper this$0;

    public ConnectStepContinuation(StateMapper stateMapper, al continuation) {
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
