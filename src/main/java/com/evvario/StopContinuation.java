/*
 * Continuation that, like the blacklist one, re-enters FlowForwarder.b. n saves the result, ORs
 * the sign bit into state and passes itself with a null argument.
 */
package com.evvario;

import unnamed.al;
import unnamed.cl;

public final class StopContinuation extends cl {
    public Object value;
    public int state;
    public final FlowForwarder this$0;

    public StopContinuation(FlowForwarder flowForwarder, al continuation) {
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
