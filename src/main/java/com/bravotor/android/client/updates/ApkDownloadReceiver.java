/*
 * Handles DownloadManager broadcasts by reacting only to a click on a download notification: it
 * logs the click and hands the work to a coroutine on the IO dispatcher. The broadcast is kept
 * open with goAsync, and its PendingResult goes to that task together with this receiver and the
 * context. A lazily built intent for the system downloads screen is kept as a field.
 */
package com.bravotor.android.client.updates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import android.app.DownloadManager;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import unnamed.NotificationClickTask;

public final class ApkDownloadReceiver extends BroadcastReceiver
{
    public static final int DEFAULT_FLAGS = 0;
    public final Lazy<Intent> viewDownloadsIntent;
    
    public ApkDownloadReceiver() {
        super();
        // The intent is built once, on first access, under a lock. FLAG_ACTIVITY_NEW_TASK is
        // needed to start an activity from a receiver's context, which has no task of its own.
        this.viewDownloadsIntent = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () -> new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // These getClass calls work as null checks: a null context or intent throws
        // NullPointerException before any work is done.
        context.getClass();
        intent.getClass();
        final String action = intent.getAction();
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Log.d("client_app", "Download notification clicked");
            // goAsync keeps the broadcast alive after onReceive returns, so the task must call
            // finish on this PendingResult.
            final PendingResult pendingResult = this.goAsync();
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NotificationClickTask(this, context, pendingResult, null, 0));
        }
    }
}
