/*
 * Continuation for a suspending call in FlowForwarder. On resume, n stores the delivered result
 * and sets the top bit of state without changing its lower bits. It then re-enters FlowForwarder.b
 * with a null argument and itself.
 */
package com.evvario;

import unnamed.al;
import unnamed.cl;

public final class BlacklistLoadContinuation extends cl {
    public Object value;
    public int state;
    public final FlowForwarder this$0;

    public BlacklistLoadContinuation(FlowForwarder flowForwarder, al continuation) {
        super(continuation);
        this.this$0 = flowForwarder;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return this.this$0.b(null, this);
    }
}
