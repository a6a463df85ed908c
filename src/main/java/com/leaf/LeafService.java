/*
 * Runs the proxy inside Android's VpnService and publishes its state as flows that a bound
 * controller reads. onCreate builds the optional traffic monitor and health checker, whose reports
 * come back through onDataTransmission and onHealthChecking, and registers NetworkMonitor for VPN
 * networks. Connection work runs as connectJob on serviceScope, which uses the main dispatcher.
 * stopVpn tears that work down and leaves the foreground state, whether the controller calls it or
 * onRevoke does. onDestroy cancels the scope and unregisters the network callback.
 */
package com.leaf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.IBinder;

import com.leaf.health.HealthCheckState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import unnamed.LeafServiceMethodReference;
import unnamed.HealthChecker;
import kotlinx.coroutines.Job;
import unnamed.LeafBinder;
import unnamed.NewsLoadCoroutine;
import kotlinx.coroutines.flow.MutableStateFlow;
import unnamed.NotificationHelper;
import unnamed.TrafficMonitor;

/**
 * This class runs the underlying Leaf proxy as a VPN service. You should use
 * {@link LeafController} to interact with this.
 */
public final class LeafService extends VpnService {
    /** When set, a traffic monitor is created together with the service. */
    public static boolean trafficMonitorEnabled;

    /**
     * status is the same object as mutableStatus; NetworkMonitor and stopVpn write to it.
     */
    public final MutableStateFlow mutableStatus =
            StateFlowKt.MutableStateFlow(Leaf.Status.DISCONNECTED);
    public final MutableStateFlow status = mutableStatus;

    public final MutableSharedFlow errorChannel = SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);
    public final MutableSharedFlow errorFlow = errorChannel;

    public final MutableStateFlow errorMessageState = StateFlowKt.MutableStateFlow("");
    public final MutableStateFlow errorMessage = errorMessageState;

    public Job connectJob;

    public final MutableStateFlow usageRxState = StateFlowKt.MutableStateFlow("");
    public final MutableStateFlow usageRxFlow = usageRxState;

    public final MutableStateFlow usageTxState = StateFlowKt.MutableStateFlow("");
    public final MutableStateFlow usageTxFlow = usageTxState;

    public final MutableStateFlow healthState =
            StateFlowKt.MutableStateFlow(HealthCheckState.Pending.INSTANCE);
    public final StateFlow healthFlow = FlowKt.asStateFlow(healthState);

    public HealthChecker healthChecker;

    public TrafficMonitor trafficMonitor;

    /**
     * Uses the main dispatcher by default. Cancelling it in onDestroy also cancels connectJob,
     * which is launched in this scope.
     */
    public final CoroutineScope serviceScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());

    public final NetworkMonitor networkCallback = new NetworkMonitor(this);

    /** Used for binding to local process */
    public final LeafBinder binder = new LeafBinder(this);

    public NotificationHelper notificationHelper;

    /**
     * VpnService.protect keeps this socket's traffic outside the VPN tunnel; false means the
     * socket could not be protected.
     */
    public final boolean protectSocket(int fd) {
        return this.protect(fd);
    }

    /** The traffic monitor's report: bytes received and sent since the start. */
    public final void onDataTransmission(String rx, String tx) {
        usageRxState.setValue(rx);
        usageTxState.setValue(tx);
    }

    /** The health checker's report: the share of passed checks, in percent. */
    public final Object onHealthChecking(int healthyRate, Continuation<? super Unit> continuation) {
        // Each report replaces the initial Pending state with Running carrying the rate, and the
        // method returns without suspending.
        healthState.setValue(new HealthCheckState.Running(healthyRate));
        return Unit.INSTANCE;
    }

    /** Copies the raw resource resId into the app file name: NewsLoadCoroutine's file copy body. */
    public final Object writeAssetFile(String name, int resId) {
        return new NewsLoadCoroutine(this, name, resId, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final void onCreate() {
        if (trafficMonitorEnabled) {
            this.trafficMonitor = new TrafficMonitor(
                    this.serviceScope,
                    new LeafServiceMethodReference(2, this, LeafService.class, "onDataTransmission", "onDataTransmission(Ljava/lang/String;Ljava/lang/String;)V", 0, 4)
            );
        }

        // The health checker is created only when its static enabled flag is set, so healthChecker
        // can stay null.
        if (HealthChecker.enabled) {
            this.healthChecker = new HealthChecker(4,
                    new LeafServiceMethodReference(2, this, LeafService.class, "onHealthChecking", "onHealthChecking(ILkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 5)
            );
        }

        this.notificationHelper = new NotificationHelper(this);

        // A default NetworkRequest requires NOT_VPN and INTERNET. Removing both lets the callback
        // match VPN networks, whether or not they offer internet access.
        final var request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        final var connectivityManager = this.getSystemService(ConnectivityManager.class);

        connectivityManager.registerNetworkCallback(request, this.networkCallback);

        return;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * The system calls onRevoke when the user withdraws VPN permission or another VPN takes over;
     * the service then stops the same way as on disconnect.
     */
    @Override
    public final void onRevoke() { this.stopVpn(); }

    public final void stopVpn() {
        // The native stop runs before the jobs are cancelled, and status reaches DISCONNECTED only
        // after the foreground notification is removed.
        mutableStatus.setValue(Leaf.Status.DISCONNECTING);

        LeafJni.instance.leafStop();

        final Job connectJob = this.connectJob;
        if (connectJob != null) connectJob.cancel(null);
        this.connectJob = null;

        final var trafficMonitor = this.trafficMonitor;
        if (trafficMonitor != null) {
            final Job monitorJob = trafficMonitor.job;
            if (monitorJob != null) monitorJob.cancel(null);
            trafficMonitor.job = null;
        }

        this.stopForeground(STOP_FOREGROUND_REMOVE);

        mutableStatus.setValue(Leaf.Status.DISCONNECTED);

        // While the controller is still bound, stopSelf does not destroy the service, so the
        // binder and flows stay usable.
        this.stopSelf();
    }

    @Override
    public final void onDestroy() {
        // Cancelling the scope stops every coroutine launched in it, including connectJob.
        CoroutineScopeKt.cancel(this.serviceScope, null);

        final var connectivityManager = this.getSystemService(ConnectivityManager.class);

        connectivityManager.unregisterNetworkCallback(this.networkCallback);

        return;
    }
}
