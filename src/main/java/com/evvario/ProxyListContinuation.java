/*
 * Continuation for RootController.refreshBlacklist. On resume, n stores the result, sets the top
 * bit of state and calls refreshBlacklist again with only itself. The proxyList field is not used
 * here.
 */
package com.evvario;

import java.util.LinkedHashSet;

import unnamed.cl;

public final class ProxyListContinuation extends cl {
    public LinkedHashSet proxyList;
    public Object value;
    public int state;
    public final RootController this$0;

    public ProxyListContinuation(RootController rootController, cl continuation) {
        super(continuation);
        this.this$0 = rootController;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return this.this$0.refreshBlacklist(this);
    }
}
