/*
 * Continuation for RootController.startConnection. On resume, n keeps the incoming result in value
 * and sets the top bit of state. It then calls the static startConnection with the owning
 * controller and itself. The config, controller and data fields are not touched here.
 */
package com.evvario;

import unnamed.cl;

public final class ConnectContinuation extends cl {
    public Object config;
    public RootController controller;
    public Object data;
    public Object value;
    public int state;
    public final RootController this$0;

    public ConnectContinuation(RootController rootController, cl continuation) {
        super(continuation);
        this.this$0 = rootController;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return RootController.startConnection(this.this$0, this);
    }
}
