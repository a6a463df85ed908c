/*
 * Drives the VPN proxy from a UI lifecycle owner. onCreate takes the owner's lifecycle scope,
 * registers the VPN-consent and notification-permission launchers and binds LeafService;
 * onServiceConnected then keeps the bound service and starts a job tied to it. connect sets status
 * to CONNECTING and stores config and blacklist. It calls startVpnService directly only when
 * neither VPN consent nor notification permission still has to be asked for. startVpnService puts
 * the service in the foreground, restarts its traffic monitor and launches the start task on the
 * service's own scope. Failures go through reportError, which resets status and emits on
 * errorFlow.
 */
package com.leaf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;

import com.leaf.health.HealthCheckState;

import java.util.Collection;

import kotlinx.coroutines.Dispatchers;
import unnamed.BindLambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import unnamed.ForegroundHelper;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import unnamed.LeafBinder;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import unnamed.NotificationPermissions;
import kotlinx.coroutines.flow.FlowKt;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import unnamed.TrafficUpdateLoop;

/**
 * This class controls the underlying Leaf proxy. Use this instead of interacting with {@link
 * LeafService} directly.
 */
public final class LeafController implements Leaf, DefaultLifecycleObserver, ServiceConnection {
    public final Context context;
    public final ActivityResultRegistry launcherRegistry;

    /**
     * Both launchers stay null until onCreate registers them, and connect uses them with no null
     * check.
     */
    public ActivityResultLauncher vpnLauncher;
    public ActivityResultLauncher notificationLauncher;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; startVpnService and
     * disconnect treat null as VPN_SERVICE_NOT_EXISTS.
     */
    public LeafService service;

    public CoroutineScope scope;

    /**
     * Kept between connect and startVpnService, which reads them from these fields rather than
     * taking them as parameters.
     */
    public String config;
    public Collection blacklist;

    public Job bindJob;

    /**
     * Each public xxxFlow field is the same object as its xxxState field, not a read-only view, so
     * holders of the flow can also set it; only healthFlow is wrapped by asStateFlow.
     */
    public final MutableStateFlow statusState = StateFlowKt.MutableStateFlow(Leaf.Status.DISCONNECTED);
    public final MutableStateFlow statusFlow = statusState;

    /**
     * No replay and no buffer: emit suspends until every current subscriber has taken the error,
     * and with no subscriber the error is dropped.
     */
    public final MutableSharedFlow errorChannel = SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);
    public final MutableSharedFlow errorFlow = errorChannel;

    public final MutableStateFlow usageRxState = StateFlowKt.MutableStateFlow("");
    public final MutableStateFlow usageRxFlow = usageRxState;

    public final MutableStateFlow usageTxState = StateFlowKt.MutableStateFlow("");
    public final MutableStateFlow usageTxFlow = usageTxState;

    public final MutableStateFlow healthState =
            StateFlowKt.MutableStateFlow(HealthCheckState.Pending.INSTANCE);
    public final StateFlow healthFlow = FlowKt.asStateFlow(healthState);

    /**
     * Stores only the context and registry; launchers, scope and service all come later from
     * onCreate and the service connection.
     */
    public LeafController(Context context, ActivityResultRegistry launcherRegistry) {
        this.context = context;
        this.launcherRegistry = launcherRegistry;
    }

    public final void startVpnService() {
        final var connectivityManager = this.context.getSystemService(ConnectivityManager.class);

        final var network = connectivityManager.getActiveNetwork();
        if (network != null) {
            final var networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            // Only Wi-Fi, cellular, Ethernet or Bluetooth transports count. No active network, no
            // capabilities, or none of these four transports all end in NO_INTERNET.
            if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))) {
                final var service = this.service;
                if (service != null) {
                    final var config = this.config;
                    final var blacklist = this.blacklist;
                    final var builder = service.notificationHelper.builder;
                    // On Android 14 and later the foreground start goes through ForegroundHelper;
                    // older versions call startForeground directly with notification id 2222.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        ForegroundHelper.startForeground(service, builder.build());
                    } else {
                        service.startForeground(2222, builder.build());
                    }

                    final var trafficMonitor = service.trafficMonitor;
                    if (trafficMonitor != null) {
                        // Snapshots this app's uid byte counters just before the loop starts. Any
                        // earlier loop job is cancelled first, so only one loop updates the
                        // monitor.
                        trafficMonitor.rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
                        trafficMonitor.txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
                        final Job previousJob = trafficMonitor.job;
                        if (previousJob != null) previousJob.cancel(null);
                        trafficMonitor.job = null;
                        trafficMonitor.job = BuildersKt.launch(trafficMonitor.scope,
                                Dispatchers.getIO(), CoroutineStart.DEFAULT,
                                new TrafficUpdateLoop(trafficMonitor));
                    }

                    // The job is kept on the service so stopVpn can cancel it and NetworkMonitor
                    // can check whether it is active. config and blacklist are the values read
                    // from the fields above.
                    service.connectJob = BuildersKt.launch(service.serviceScope,
                            Dispatchers.getIO(), CoroutineStart.DEFAULT,
                            (s, c) -> new VpnStartTask(service, blacklist, config).run(s, c));
                    return;
                }

                // The network is usable, but no service is bound, either because
                // onServiceConnected has not run yet or because the service has disconnected.
                this.reportError(Leaf.Error.VPN_SERVICE_NOT_EXISTS);
                return;
            }
        }

        this.reportError(Leaf.Error.NO_INTERNET);
        return;
    }

    /**
     * Always leaves status DISCONNECTED. The error is emitted in scope, which onCreate sets, so
     * errors can only be delivered after onCreate.
     */
    public final void reportError(Leaf.Error error) {
        // Status passes through DISCONNECTING before reaching DISCONNECTED, the same order stopVpn
        // uses on the service side.
        this.statusState.setValue(Leaf.Status.DISCONNECTING);
        this.statusState.setValue(Leaf.Status.DISCONNECTED);

        // Emitting on errorChannel suspends until subscribers take the error, so it runs in a
        // coroutine instead of inside the caller.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (s, c) -> new ErrorReporter(this, error).report(c));
    }

    @Override
    public void connect(String config, Collection blacklist) {
        // Does nothing while CONNECTED. A null config throws, and an empty one reports
        // INVALID_CONFIG. vpnLauncher and notificationLauncher come from onCreate, so calling
        // this before onCreate throws NullPointerException.
        if (this.getStatus() != Leaf.Status.CONNECTED) {
            // CONNECTING is set before the config is checked, so an empty config moves status to
            // CONNECTING, then to DISCONNECTING, then to DISCONNECTED.
            this.statusState.setValue(Leaf.Status.CONNECTING);

            if (config.length() != 0) {
                this.config = config;
                this.blacklist = blacklist;

                final var context = this.context;

                // prepare returns an Intent when the user must still grant VPN consent, and null
                // when consent is already in place.
                final var intent = VpnService.prepare(context);
                if (intent != null) {
                    this.vpnLauncher.launch(intent);
                } else if (NotificationPermissions.isGranted(context)) this.startVpnService();
                else {
                    // Reached only when VPN consent is already granted but notification permission
                    // is not.
                    this.notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            } else this.reportError(Leaf.Error.INVALID_CONFIG);
        }

        return;
    }

    @Override
    public void disconnect() {
        // Any status other than DISCONNECTED, including CONNECTING, asks the service to stop.
        if (this.getStatus() != Leaf.Status.DISCONNECTED) {
            final var service = this.service;
            if (service != null) {
                service.stopVpn();
            } else {
                this.reportError(Leaf.Error.VPN_SERVICE_NOT_EXISTS);
            }
        }

        return;
    }

    @Override
    public SharedFlow getErrorFlow() {
        return this.errorFlow;
    }

    @Override
    public StateFlow getHealthFlow() {
        return this.healthFlow;
    }

    @Override
    public StateFlow getStatusFlow() {
        return this.statusFlow;
    }

    @Override
    public StateFlow getUsageRxFlow() {
        return this.usageRxFlow;
    }

    @Override
    public StateFlow getUsageTxFlow() {
        return this.usageTxFlow;
    }

    @Override
    public void onCreate(LifecycleOwner lifecycleOwner) {
        // The lifecycle scope is cancelled when the owner is destroyed, and that also cancels
        // bindJob and any pending error reports launched in it.
        this.scope = LifecycleOwnerKt.getLifecycleScope(lifecycleOwner);

        final var launcherRegistry = this.launcherRegistry;

        // Keys must be unique within the registry; each ResultCallback receives this controller so
        // its result can act on it.
        this.vpnLauncher = launcherRegistry.register("vpnLauncher",
                lifecycleOwner, new ResultContract(2), new ResultCallback(this, 0));
        this.notificationLauncher = launcherRegistry.register("notificationLauncher",
                lifecycleOwner, new ResultContract(1), new ResultCallback(this, 1));

        final var context = this.context;
        // BIND_AUTO_CREATE creates the service if it is not running; the service then arrives
        // through onServiceConnected.
        context.bindService(new Intent(context, LeafService.class), this, Context.BIND_AUTO_CREATE);

        return;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds for a bind within the same process, where LeafService.onBind returns its
        // LeafBinder.
        final var service = ((LeafBinder) binder).service;

        // bindJob is kept so onServiceDisconnected can cancel it when the service goes away.
        this.bindJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new BindLambda(service, this));

        this.service = service;

        return;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        final Job bindJob = this.bindJob;
        if (bindJob != null) bindJob.cancel(null);
        this.bindJob = null;

        this.service = null;

        return;
    }

    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        // Pairs with bindService in onCreate and must follow it.
        this.context.unbindService(this);
    }

}
