/*
 * Runnable that performs one of several service operations, chosen by action. Actions 0 to 4 each
 * read one typed config value for the service's app id and store it in result while holding
 * result's monitor, then notify it. Action 5 and every other value instead enqueue a DispatchJob
 * on the service's RequestQueue with the result reference attached. owner supplies the
 * ServiceContext for every branch.
 */
package unnamed;

import android.os.Bundle;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class OperationTask implements Runnable {
    // Selects which operation run() performs.
    public final int action;
    /**
     * Serves both as the output slot and as the monitor that actions 0 to 4 lock and notify.
     */
    public final AtomicReference result;
    public final TaskOwner owner;

    public OperationTask(TaskOwner owner, AtomicReference atomicReference, int action) {
        this.action = action;
        // Every case does the same work, so action matters only in run(); in any branch a null
        // owner throws NullPointerException after result is already assigned.
        switch (action) {
            case 1:
                this.result = atomicReference;
                Objects.requireNonNull(owner);
                this.owner = owner;
                break;
            case 2:
                this.result = atomicReference;
                Objects.requireNonNull(owner);
                this.owner = owner;
                break;
            case 3:
                this.result = atomicReference;
                Objects.requireNonNull(owner);
                this.owner = owner;
                break;
            case 4:
                this.result = atomicReference;
                Objects.requireNonNull(owner);
                this.owner = owner;
                break;
            default:
                this.result = atomicReference;
                Objects.requireNonNull(owner);
                this.owner = owner;
                break;
        }
    }

    private final void fetchBooleanFlag() {
        // Follows the same lock, set and notify pattern as actions 0 to 3, for the boolean flag.
        synchronized (this.result) {
            try {
                ServiceContext connectionService = (ServiceContext) this.owner.service;
                this.result.set(connectionService.config.getBooleanValue(connectionService.getAppInfo().getAppId(), Operations.BOOLEAN_FLAG));
            } finally {
                this.result.notify();
            }
        }
    }

    @Override
    public final void run() {
        switch (action) {
            // Action 0 reads STRING_FLAG, 1 LONG_FLAG, 2 INT_FLAG, 3 DOUBLE_FLAG and 4
            // BOOLEAN_FLAG, all keyed by the same app id.
            case 0:
                {
                    synchronized (this.result) {
                        try {
                            ServiceContext connectionService = (ServiceContext) this.owner.service;
                            this.result.set(connectionService.config.getStringValue(connectionService.getAppInfo().getAppId(), Operations.STRING_FLAG));
                        } finally {
                            // notify sits in finally so a thread waiting on result is woken even
                            // when the config lookup throws; notify wakes only one such thread.
                            this.result.notify();
                        }
                    }
                    return;
                }
            case 1:
                     {
                    synchronized (this.result) {
                        try {
                            ServiceContext connectionService = (ServiceContext) this.owner.service;
                            this.result.set(
                                    connectionService
                                            .config
                                            .getLongValue(connectionService.getAppInfo().getAppId(), Operations.LONG_FLAG));
                        } finally {
                            this.result.notify();
                        }
                    }
                    return;
                }
            case 2:
                     {
                    synchronized (this.result) {
                        try {
                            ServiceContext connectionService = (ServiceContext) this.owner.service;
                            this.result.set(connectionService.config.getIntValue(connectionService.getAppInfo().getAppId(), Operations.INT_FLAG));
                        } finally {
                            this.result.notify();
                        }
                    }
                    return;
                }
            case 3:
                     {
                    synchronized (this.result) {
                        try {
                            ServiceContext connectionService = (ServiceContext) this.owner.service;
                            this.result.set(connectionService.config.getDoubleValue(connectionService.getAppInfo().getAppId(), Operations.DOUBLE_FLAG));
                        } finally {
                            this.result.notify();
                        }
                    }
                    return;
                }
            case 4:
                fetchBooleanFlag();
                return;
            case 5: {
                // Action 5 sends the config store's event parameters as a Bundle, passing 10 to
                // DispatchJob where the default branch passes 11.
                BaseTask task = this.owner;
                ConfigStore tapConfig =
                        ((ServiceContext) task.service).configStore;
                ServiceContext.ensureReady(
                        tapConfig);
                Bundle bundle = tapConfig.eventParameters.toBundle();
                RequestQueue requestQueue =
                        ((ServiceContext) task.service).getRequestQueue();
                AtomicReference atomicReference = this.result;
                requestQueue.checkThread();
                requestQueue.checkState();
                PendingRequest pendingRequest = requestQueue.createRequest(false);
                // run() neither sets nor notifies result in this branch; the reference goes to the
                // DispatchJob along with the new pending request.
                requestQueue.enqueue(
                        new DispatchJob(
                                requestQueue, atomicReference, pendingRequest, bundle, 10, false));
                return;
            }
            // Any action outside 0 to 5, such as 6 or -1, ends here and sends SGTM_CLIENT client
            // info instead of a bundle.
            default: {
                RequestQueue requestQueue =
                        ((ServiceContext) this.owner.service).getRequestQueue();
                ClientInfo clientInfo = ClientInfo.of(RequestType.SGTM_CLIENT);
                AtomicReference atomicReference = this.result;
                requestQueue.checkThread();
                requestQueue.checkState();
                PendingRequest pendingRequest = requestQueue.createRequest(false);
                requestQueue.enqueue(
                        new DispatchJob(requestQueue, atomicReference, pendingRequest, clientInfo, 11, false));
                return;
            }
        }
    }

    /**
     * Assigns the fields directly, with no switch and no null check on owner, so a null owner only
     * fails when run() dereferences it.
     */
    public OperationTask(TaskOwner owner, AtomicReference reference, int action, boolean trusted) {
        this.action = action;
        this.owner = owner;
        this.result = reference;
    }
}
