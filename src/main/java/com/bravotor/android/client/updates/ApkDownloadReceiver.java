package com.bravotor.android.client.updates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.LazyInitializer;
import unnamed.NotificationClickTask;
import unnamed.ac0;
import unnamed.bp;
import unnamed.dk1;
import unnamed.e91;
import unnamed.h02;
import unnamed.is;
import unnamed.mp;
import unnamed.wb0;

public final class ApkDownloadReceiver extends BroadcastReceiver
{
    public static final int DEFAULT_FLAGS = 0;
    public final wb0 lazy;
    
    public ApkDownloadReceiver() {
        super();
        this.lazy = e91.s(ac0.SYNCHRONIZED, new LazyInitializer(this));
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        context.getClass();
        intent.getClass();
        final String action = intent.getAction();
        if (action != null && action.hashCode() == -1828181659 && action.equals("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED")) {
            Log.d("client_app", "Download notification clicked");
            // goAsync lets the work outlive onReceive. finish() must be called on the pending
            // result, or the broadcast stays open.
            final PendingResult pendingResult = this.goAsync();
            final mp dispatcher = is.a;
            h02.A(dk1.a(bp.l), null, null, new NotificationClickTask(this, context, pendingResult, null, 0), 3);
        }
    }
}
