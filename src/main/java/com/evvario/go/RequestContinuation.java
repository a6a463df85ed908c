package com.evvario.go;

import android.content.Context;

import unnamed.al;
import unnamed.cl;
import unnamed.g30;

/**
 * Continuation for RootClient.doRequest. On resume, n stores the result, sets the top bit of state
 * and calls doRequest again with two null arguments and itself. The context, path and both
 * callback fields are not touched here.
 */
public final class RequestContinuation extends cl {
    public Context context;
    public g30 onResult;
    public g30 onFailure;
    public String path;
    public Object value;
    public int state;
    public final RootClient this$0;

    public RequestContinuation(RootClient rootClient, al continuation) {
        super(continuation);
        this.this$0 = rootClient;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return this.this$0.doRequest(null, null, this);
    }
}
