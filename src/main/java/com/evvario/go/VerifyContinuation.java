package com.evvario.go;

import unnamed.cl;

/**
 * Continuation for RootClient.verify. On resume, n saves the result, ORs the sign bit into state
 * and calls verify again with a null argument and itself.
 */
public final class VerifyContinuation extends cl {
    public Object value;
    public int state;
    public final RootClient this$0;

    public VerifyContinuation(RootClient rootClient, cl continuation) {
        super(continuation);
        this.this$0 = rootClient;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return this.this$0.verify(null, this);
    }
}
