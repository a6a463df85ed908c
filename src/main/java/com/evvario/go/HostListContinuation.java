package com.evvario.go;

import android.content.Context;

import java.util.List;

import unnamed.al;
import unnamed.cl;

/**
 * Continuation for RootClient.getConfig. On resume, n stores the result and sets the top bit of
 * state. It then calls getConfig again with two null arguments and itself. The context, hosts and
 * message fields are not used here.
 */
public final class HostListContinuation extends cl {
    public Context context;
    public List hosts;
    public String message;
    public Object value;
    public int state;
    public final RootClient this$0;

    public HostListContinuation(RootClient rootClient, al continuation) {
        super(continuation);
        this.this$0 = rootClient;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return this.this$0.getConfig(null, null, this);
    }
}
