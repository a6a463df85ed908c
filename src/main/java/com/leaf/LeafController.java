package com.leaf;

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

import unnamed.BackgroundDispatcher;
import unnamed.BindLambda;
import unnamed.CoroutineLauncher;
import unnamed.CoroutineScope;
import unnamed.Dispatcher;
import unnamed.DispatcherProvider;
import unnamed.EventFlow;
import unnamed.EventFlows;
import unnamed.ForegroundHelper;
import unnamed.FragmentExtensions;
import unnamed.Job;
import unnamed.JobUtils;
import unnamed.LaunchedJob;
import unnamed.Launcher;
import unnamed.LauncherRegistry;
import unnamed.LeafBinder;
import unnamed.LifecycleComponent;
import unnamed.LifecycleOwner;
import unnamed.MutableEventFlow;
import unnamed.MutableStateFlow;
import unnamed.NotificationBuilder;
import unnamed.NotificationPermissions;
import unnamed.ReadOnlyStateFlow;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import unnamed.StateFlow;
import unnamed.StateFlows;
import unnamed.TrafficUpdateLoop;

/**
 * This class controls the underlying Leaf proxy. Use this instead of interacting with {@link
 * LeafService} directly.
 */
public final class LeafController implements Leaf, LifecycleComponent, ServiceConnection {
    public final Context context;
    public final LauncherRegistry launcherRegistry;

    public Launcher vpnLauncher;
    public Launcher notificationLauncher;

    public LeafService service;

    public CoroutineScope scope;

    public String config;
    public Collection blacklist;

    public LaunchedJob bindJob;

    public final MutableStateFlow statusState = StateFlows.create(Leaf.Status.DISCONNECTED);
    public final MutableStateFlow statusFlow = statusState;

    public final MutableEventFlow errorChannel = EventFlows.create(7);
    public final MutableEventFlow errorFlow = errorChannel;

    public final MutableStateFlow usageRxState = StateFlows.create("");
    public final MutableStateFlow usageRxFlow = usageRxState;

    public final MutableStateFlow usageTxState = StateFlows.create("");
    public final MutableStateFlow usageTxFlow = usageTxState;

    public final MutableStateFlow healthState =
            StateFlows.create(HealthCheckState.Pending.INSTANCE);
    public final ReadOnlyStateFlow healthFlow = new ReadOnlyStateFlow(healthState);

    public LeafController(Context context, LauncherRegistry launcherRegistry) {
        this.context = context;
        this.launcherRegistry = launcherRegistry;
    }

    /**
     * Needs an active network over Wi-Fi, cellular, Ethernet or Bluetooth, otherwise it reports
     * NO_INTERNET. It also needs a bound service, otherwise it reports VPN_SERVICE_NOT_EXISTS.
     */
    public final void startVpnService() {
        final var connectivityManager = this.context.getSystemService(ConnectivityManager.class);

        final var network = connectivityManager.getActiveNetwork();
        if (network != null) {
            final var networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))) {
                final var service = this.service;
                if (service != null) {
                    final var config = this.config;
                    final var blacklist = this.blacklist;
                    final var notificationHelper = service.notificationHelper;

                    final var builder = (NotificationBuilder) notificationHelper.builder;
                    // From API 34 the start goes through ForegroundHelper. Older releases call
                    // startForeground directly with notification id 2222.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        ForegroundHelper.startForeground(service, builder.build());
                    } else {
                        service.startForeground(2222, builder.build());
                    }

                    final var trafficMonitor = service.trafficMonitor;
                    if (trafficMonitor != null) {
                        // Both counters are reset to this app's current uid totals before a new
                        // update loop starts.
                        trafficMonitor.rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
                        trafficMonitor.txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
                        // Any earlier loop is cancelled so that only one monitor job runs per
                        // start.
                        final LaunchedJob previousJob = trafficMonitor.job;
                        if (previousJob != null) JobUtils.cancel(previousJob);
                        trafficMonitor.job = null;
                        final var monitorScope = trafficMonitor.scope;
                        final Dispatcher ignoredDispatcher = DispatcherProvider.main;
                        trafficMonitor.job = CoroutineLauncher.launch(monitorScope,
                                BackgroundDispatcher.INSTANCE, null,
                                new TrafficUpdateLoop(trafficMonitor, null, 10), 2);
                    }

                    final var serviceScope = service.serviceScope;
                    final Dispatcher ignoredDispatcher = DispatcherProvider.main;
                    service.connectJob = CoroutineLauncher.launch(serviceScope,
                            BackgroundDispatcher.INSTANCE, null,
                            new VpnStartTask(service, blacklist, config, null), 2);
                    return;
                }

                this.reportError(Leaf.Error.VPN_SERVICE_NOT_EXISTS);
                return;
            }
        }

        this.reportError(Leaf.Error.NO_INTERNET);
        return;
    }

    /**
     * Always leaves status DISCONNECTED. The error is emitted in scope, which initialize sets, so
     * errors can only be delivered after initialize.
     */
    public final void reportError(Leaf.Error error) {
        this.statusState.setValue(Leaf.Status.DISCONNECTING);
        this.statusState.setValue(Leaf.Status.DISCONNECTED);

        CoroutineLauncher.launch(this.scope, null, null,
                new ErrorReporter(this, error, null), 3);
    }

    @Override
    public void connect(String config, Collection blacklist) {
        // Does nothing while CONNECTED. A null config throws, and an empty one reports
        // INVALID_CONFIG. vpnLauncher and notificationLauncher come from initialize, so calling
        // this before initialize throws NullPointerException.
        if (this.getStatus() != Leaf.Status.CONNECTED) {
            this.statusState.setValue(Leaf.Status.CONNECTING);

            if (config.length() != 0) {
                this.config = config;
                this.blacklist = blacklist;

                final var context = this.context;

                // A non-null intent means VPN consent is still missing. It is requested before the
                // notification permission, and the service starts only once neither is needed.
                final var intent = VpnService.prepare(context);
                if (intent != null) {
                    this.vpnLauncher.launch(intent);
                } else if (NotificationPermissions.isGranted(context)) this.startVpnService();
                else {
                    this.notificationLauncher.launch("android.permission.POST_NOTIFICATIONS");
                }
            } else this.reportError(Leaf.Error.INVALID_CONFIG);
        }

        return;
    }

    @Override
    public void disconnect() {
        // Does nothing when already DISCONNECTED. Without a bound service it reports an error
        // instead of stopping anything.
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
    public EventFlow getErrorFlow() {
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
    public void initialize(LifecycleOwner lifecycleOwner) {
        this.scope = FragmentExtensions.lifecycleScope(lifecycleOwner);

        final var launcherRegistry = this.launcherRegistry;

        this.vpnLauncher = launcherRegistry.register("vpnLauncher",
                lifecycleOwner, new ResultContract(2), new ResultCallback(this, 0));
        this.notificationLauncher = launcherRegistry.register("notificationLauncher",
                lifecycleOwner, new ResultContract(1), new ResultCallback(this, 1));

        final boolean ignoredFlag = LeafService.trafficMonitorEnabled;
        final var context = this.context;
        // BIND_AUTO_CREATE creates the service if needed. service stays null until
        // onServiceConnected, and until then startVpnService reports VPN_SERVICE_NOT_EXISTS.
        context.bindService(new Intent(context, LeafService.class), this, Context.BIND_AUTO_CREATE);

        return;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        final var service = ((LeafBinder) binder).service;

        // The job runs in the lifecycle scope. onServiceDisconnected cancels it.
        this.bindJob = CoroutineLauncher.launch(this.scope, null, null,
                new BindLambda(service, this, null), 3);

        this.service = service;

        return;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        final Job bindJob = this.bindJob;
        if (bindJob != null) bindJob.cancel(null);
        this.bindJob = null;

        // Dropping the reference makes later connects and disconnects report
        // VPN_SERVICE_NOT_EXISTS.
        this.service = null;

        return;
    }

    @Override
    public void release(LifecycleOwner lifecycleOwner) {
        final boolean ignoredFlag = LeafService.trafficMonitorEnabled;
        // Pairs with bindService in initialize and must follow it.
        this.context.unbindService(this);
    }

}
