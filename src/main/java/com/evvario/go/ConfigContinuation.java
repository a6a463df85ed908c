/*
 * Continuation for RootClient.getVerifyData. On resume, n saves the result in value and sets the
 * top bit of state. It then calls getVerifyData with a null argument and itself. The three
 * ConfigParams fields are not read or written here.
 */
package com.evvario.go;

import root.ConfigParams;

import unnamed.cl;

public final class ConfigContinuation extends cl {
    public ConfigParams params;
    public ConfigParams defaultParams;
    public ConfigParams mergedParams;
    public Object value;
    public int state;
    public final RootClient this$0;

    public ConfigContinuation(RootClient rootClient, cl continuation) {
        super(continuation);
        this.this$0 = rootClient;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return this.this$0.getVerifyData(null, this);
    }
}
