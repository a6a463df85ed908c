/*
 * Runs a VpnService that publishes status, address, DNS and health state through observable values
 * and an event channel, and hands clients a binder. onCreate optionally wires a data-transmission
 * callback and a health checker behind static flags, then registers a network callback that
 * onDestroy unregisters. stopTunnel stops the native side, cancels background jobs, leaves the
 * foreground and stops the service; a revoke runs the same teardown.
 */
package com.dalnolor.leaf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.IBinder;

import com.dalnolor.leaf.health.HealthCheckState;

public final class LeafService extends VpnService {
    /**
     * Read only in onCreate, so it must be set before the service is created to have any effect.
     */
    public static boolean useDataCallback;

    public final ObservableValue statusFlow;
    public final ObservableValue status;
    public final EventChannel eventChannel;
    public final EventChannel events;
    public final ObservableValue addressFlow;
    public final ObservableValue address;
    public final ObservableValue dnsFlow;
    public final ObservableValue dns;
    public final ObservableValue healthStateFlow;
    public final HealthState healthState;
    public HealthChecker healthChecker;
    public final ServiceScope scope;
    public final VpnNetworkCallback networkCallback;
    public NetworkMonitor networkMonitor;
    public ConnectJobHolder connectJob;
    public DataBridge dataBridge;

    public final LeafBinder binder;

    public LeafService() {
        this.statusFlow = Flows.of(Leaf.Status.DISCONNECTED);
        // Each public field here is the same object as its backing flow, so values set through
        // statusFlow are seen through status.
        this.status = this.statusFlow;
        this.eventChannel = EventChannels.create(7);
        this.events = this.eventChannel;
        this.addressFlow = Flows.of("");
        this.address = this.addressFlow;
        this.dnsFlow = Flows.of("");
        this.dns = this.dnsFlow;
        this.healthStateFlow = Flows.of(HealthCheckState.Pending.INSTANCE);
        this.healthState = new HealthState(this.healthStateFlow);
        // Cancelled in onDestroy, which ends work launched in it, including the data bridge's.
        this.scope = Checks.createScope(WorkDispatchers.defaultDispatcher);

        this.networkCallback = new VpnNetworkCallback(this);
        this.binder = new LeafBinder(this);
    }

    public final void stopTunnel() {
        // DISCONNECTING is published before the native stop, and DISCONNECTED only after the jobs
        // are cancelled and the foreground state is dropped, so observers see the whole
        // transition.
        this.statusFlow.setValue(Leaf.Status.DISCONNECTING);
        LeafJni.instance.leafStop();
        CancellableJob connectJob = this.connectJob;
        if (connectJob != null) {
            connectJob.cancel(null);
        }

        this.connectJob = null;
        DataBridge dataBridge = this.dataBridge;
        if (dataBridge != null) {
            // The bridge object is kept; only its job is cancelled and cleared, and a null job is
            // tolerated.
            CancellableJob job = dataBridge.job;
            if (job != null) {
                job.cancel(null);
            }

            dataBridge.job = null;
        }

        this.stopForeground(1);
        this.statusFlow.setValue(Leaf.Status.DISCONNECTED);
        this.stopSelf();
    }

    @Override
    public final void onCreate() {
        // When the flag is off, dataBridge stays null, which stopTunnel checks for.
        if (useDataCallback) {
            MethodRef callback = new MethodRef(2, this, LeafService.class, "onDataTransmission",
                    "onDataTransmission(Ljava/lang/String;Ljava/lang/String;)V", 0, 0, 4);
            this.dataBridge = new DataBridge(this.scope, callback);
        }

        // healthChecker stays null when health checking is disabled.
        if (HealthChecker.enabled) {
            MethodRef healthCheck = new MethodRef(2, this, LeafService.class, "onHealthChecking",
                    "onHealthChecking(ILkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 5);
            this.healthChecker = new HealthChecker(20, healthCheck);
        }

        this.networkMonitor = new NetworkMonitor(this);
        VpnNetworkCallback callback = this.networkCallback;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(ConnectivityManager.class);
        // VPN transport, without requiring the NOT_VPN or INTERNET capabilities
        NetworkRequest rq = (new NetworkRequest.Builder()).addTransportType(4).removeCapability(15).removeCapability(12).build();
        // Paired with the unregister in onDestroy; registering the same callback object twice
        // would make the framework throw.
        connectivityManager.registerNetworkCallback(rq, callback);
    }

    @Override
    public final void onDestroy() {
        // The scope is cancelled before the callback is unregistered.
        Checks.cancelScope(this.scope);
        VpnNetworkCallback callback = this.networkCallback;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(ConnectivityManager.class);
        connectivityManager.unregisterNetworkCallback(callback);
    }

    @Override
    public final void onRevoke() {
        this.stopTunnel();
    }

    /**
     * Public wrapper over VpnService.protect, which exempts the socket descriptor from the VPN's
     * routing and returns false if that fails.
     */
    public final boolean protectSocket(int fd) {
        return this.protect(fd);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Checks.requireParam(intent, "intent");
        // Every bind returns the single binder built in the constructor.
        return this.binder;
    }

}
