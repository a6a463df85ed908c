package com.evvario.go;

import android.content.Context;

import root.VPN;

import unnamed.cl;

/**
 * Continuation for RootClient.startDiagnostics. On resume, n keeps the result in value and sets
 * the top bit of state. It then calls startDiagnostics again with five null arguments and itself.
 * The context, host, key, label, vpn and region fields are not read here.
 */
public final class StartContinuation extends cl {
    public Context context;
    public String host;
    public String key;
    public String label;
    public VPN vpn;
    public String region;
    public Object value;
    public int state;
    public final RootClient this$0;

    public StartContinuation(RootClient rootClient, cl continuation) {
        super(continuation);
        this.this$0 = rootClient;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return this.this$0.startDiagnostics(null, null, null, null, null, this);
    }
}
