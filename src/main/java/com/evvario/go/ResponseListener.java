package com.evvario.go;

import com.evvario.go.model.RequestResult;
import com.evvario.go.model.VerifyResult;

import java.util.Objects;

import root.DoRequestListener;
import root.DoRequestResult;
import root.VerifyResponseListener;
import root.VerifyResponseResult;

import unnamed.g30;

/**
 * One listener serves both request and verify results through the same callback. A null callback
 * drops the results without error.
 */
public final class ResponseListener implements DoRequestListener, VerifyResponseListener {
    public final g30 callback;

    public ResponseListener(g30 function1) {
        this.callback = function1;
    }

    @Override
    public void onReceived(DoRequestResult doRequestResult) {
        g30 function1 = this.callback;
        if (function1 != null) {
            function1.h(new RequestResult(Objects.requireNonNull(doRequestResult.getTimestamp()), Objects.requireNonNull(doRequestResult.getDomainName()), Objects.requireNonNull(doRequestResult.getMessage()), (int) doRequestResult.getResponseStatusCode()));
        }
    }

    @Override
    public void onReceived(VerifyResponseResult verifyResponseResult) {
        g30 function1 = this.callback;
        if (function1 != null) {
            function1.h(new VerifyResult(Objects.requireNonNull(verifyResponseResult.getTimestamp()), Objects.requireNonNull(verifyResponseResult.getMessage())));
        }
    }
}
