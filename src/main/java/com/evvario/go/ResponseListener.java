/*
 * Bridges the root library's request and verify callbacks to one Kotlin function. Each result is
 * copied into the app's own RequestResult or VerifyResult and then passed to the callback. Both
 * paths do nothing when the callback is null.
 */
package com.evvario.go;

import com.evvario.go.model.RequestResult;
import com.evvario.go.model.VerifyResult;

import java.util.Objects;

import root.DoRequestListener;
import root.DoRequestResult;
import root.VerifyResponseListener;
import root.VerifyResponseResult;

import kotlin.jvm.functions.Function1;

public final class ResponseListener implements DoRequestListener, VerifyResponseListener {
    public final Function1 callback;

    public ResponseListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onReceived(DoRequestResult doRequestResult) {
        Function1 callback = this.callback;
        if (callback != null) {
            // Every string field must be non-null, or requireNonNull throws NullPointerException
            // before the callback runs. The status code is narrowed to int.
            callback.invoke(new RequestResult(Objects.requireNonNull(doRequestResult.getTimestamp()), Objects.requireNonNull(doRequestResult.getDomainName()), Objects.requireNonNull(doRequestResult.getMessage()), (int) doRequestResult.getResponseStatusCode()));
        }
    }

    @Override
    public void onReceived(VerifyResponseResult verifyResponseResult) {
        Function1 callback = this.callback;
        if (callback != null) {
            // The timestamp and message are checked the same way; a missing value throws before
            // the callback is called.
            callback.invoke(new VerifyResult(Objects.requireNonNull(verifyResponseResult.getTimestamp()), Objects.requireNonNull(verifyResponseResult.getMessage())));
        }
    }
}
