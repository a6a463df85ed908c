package com.leaf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.IBinder;

import com.leaf.health.HealthCheckState;

import unnamed.CoroutineScopeHolder;
import unnamed.CoroutineScopes;
import unnamed.DispatcherProvider;
import unnamed.EventFlows;
import unnamed.FunctionReference;
import unnamed.HealthChecker;
import unnamed.Job;
import unnamed.LaunchedJob;
import unnamed.LeafBinder;
import unnamed.MutableEventFlow;
import unnamed.MutableStateFlow;
import unnamed.NotificationHelper;
import unnamed.ReadOnlyStateFlow;
import unnamed.StateFlows;
import unnamed.TrafficMonitor;

/**
 * This class runs the underlying Leaf proxy as a VPN service. You should use
 * {@link LeafController} to interact with this.
 */
public final class LeafService extends VpnService {
    /** When set, a traffic monitor is created together with the service. */
    public static boolean trafficMonitorEnabled;

    /**
     * Starts DISCONNECTED. stopVpn moves it through DISCONNECTING back to DISCONNECTED, and
     * NetworkMonitor also writes it.
     */
    public final MutableStateFlow mutableStatus =
            StateFlows.create(Leaf.Status.DISCONNECTED);
    public final MutableStateFlow status = mutableStatus;

    public final MutableEventFlow errorChannel = EventFlows.create(7);
    public final MutableEventFlow errorFlow = errorChannel;

    public final MutableStateFlow errorMessageState = StateFlows.create("");
    public final MutableStateFlow errorMessage = errorMessageState;

    public LaunchedJob connectJob;

    public final MutableStateFlow usageRxState = StateFlows.create("");
    public final MutableStateFlow usageRxFlow = usageRxState;

    public final MutableStateFlow healthState =
            StateFlows.create(HealthCheckState.Pending.INSTANCE);
    public final ReadOnlyStateFlow healthFlow = new ReadOnlyStateFlow(healthState);

    public HealthChecker healthChecker;

    public TrafficMonitor trafficMonitor;

    public final CoroutineScopeHolder serviceScope = CoroutineScopes.create(DispatcherProvider.main);

    public final NetworkMonitor networkCallback = new NetworkMonitor(this);

    /** Used for binding to local process */
    public final LeafBinder binder = new LeafBinder(this);

    public NotificationHelper notificationHelper;

    /**
     * Excludes the given socket descriptor from this VPN. Returns false if the system refuses.
     */
    public final boolean protectSocket(int fd) {
        return this.protect(fd);
    }

    @Override
    public final void onCreate() {
        if (trafficMonitorEnabled) {
            this.trafficMonitor = new TrafficMonitor(
                    this.serviceScope,
                    new FunctionReference(2, this, LeafService.class, "onDataTransmission", "onDataTransmission(Ljava/lang/String;Ljava/lang/String;)V", 0, 4)
            );
        }

        if (HealthChecker.enabled) {
            this.healthChecker = new HealthChecker(4,
                    new FunctionReference(2, this, LeafService.class, "onHealthChecking", "onHealthChecking(ILkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 5)
            );
        }

        this.notificationHelper = new NotificationHelper(this);

        final var networkCallback = this.networkCallback;

        // The default request carries NOT_VPN and INTERNET. Both are removed so that a
        // VPN-transport network, including one without internet capability, can match at all.
        final var request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        final var connectivityManager = this.getSystemService(ConnectivityManager.class);

        connectivityManager.registerNetworkCallback(request, networkCallback);

        return;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final void onRevoke() { this.stopVpn(); }

    /**
     * Also runs from onRevoke when the system withdraws VPN rights. DISCONNECTED is published only
     * after the proxy, the jobs and the foreground notification are gone.
     */
    public final void stopVpn() {
        mutableStatus.setValue(Leaf.Status.DISCONNECTING);

        LeafJni.instance.leafStop();

        final Job connectJob = this.connectJob;
        // Clearing connectJob keeps NetworkMonitor.onAvailable from reporting CONNECTED after a
        // stop.
        if (connectJob != null) connectJob.cancel(null);
        this.connectJob = null;

        final var trafficMonitor = this.trafficMonitor;
        if (trafficMonitor != null) {
            final Job monitorJob = trafficMonitor.job;
            if (monitorJob != null) monitorJob.cancel(null);
            trafficMonitor.job = null;
        }

        // Removes the notification that LeafController.startVpnService posted with
        // startForeground.
        this.stopForeground(STOP_FOREGROUND_REMOVE);

        mutableStatus.setValue(Leaf.Status.DISCONNECTED);

        this.stopSelf();
    }

    @Override
    public final void onDestroy() {
        // Pairs with onCreate: every job in serviceScope ends, and the callback registered there
        // is removed.
        CoroutineScopes.cancel(this.serviceScope);

        final var networkCallback = this.networkCallback;

        final var connectivityManager = this.getSystemService(ConnectivityManager.class);

        connectivityManager.unregisterNetworkCallback(networkCallback);

        return;
    }
}
