package com.evvario.go;

import android.content.Context;

import root.FeedbackParams;

import unnamed.al;
import unnamed.cl;

/**
 * Continuation for RootClient.sendFeedback. On resume, n keeps the delivered result in value and
 * sets the top bit of state while keeping its lower bits. It then calls sendFeedback again with
 * seven null arguments and itself. None of the context, text or FeedbackParams fields are read or
 * written in this class.
 */
public final class FeedbackContinuation extends cl {
    public Context context;
    public String feedbackType;
    public String message;
    public String contact;
    public String deviceModel;
    public String details;
    public String extraInfo;
    public FeedbackParams params;
    public FeedbackParams baseParams;
    public FeedbackParams fullParams;
    public Object value;
    public int state;
    public final RootClient this$0;

    public FeedbackContinuation(RootClient rootClient, al continuation) {
        super(continuation);
        this.this$0 = rootClient;
    }

    @Override
    public final Object n(Object obj) {
        this.value = obj;
        this.state = Integer.MIN_VALUE | this.state;
        return this.this$0.sendFeedback(null, null, null, null, null, null, null, this);
    }
}
