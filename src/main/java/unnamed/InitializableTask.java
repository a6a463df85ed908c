/*
 * Task with a single initialize step. initialize runs doInitialize and, on a false result, marks
 * the task initialized and atomically increments the service's initializedCount; calling it once
 * initialized fails. checkInitialized fails unless that has happened. Only the one-argument
 * constructor increments componentCount.
 */
package unnamed;

public abstract class InitializableTask extends BaseTask {
    public boolean initialized;


    public final void checkInitialized() {
        if (initialized) {
            return;
        }
        StateChecks.fail("Not initialized");
    }
    public final void initialize() {
        if (!initialized) {
            if (!doInitialize()) {
                ((ServiceContext) service).initializedCount.incrementAndGet();
                initialized = true;
            }
            return;
        }
        StateChecks.fail("Can't initialize twice");
    }
    // A true result leaves the task uninitialized and uncounted.
    public abstract boolean doInitialize();

    public InitializableTask(ServiceContext context) {
        super(context);
        ((ServiceContext) service).componentCount++;
    }

    // Does not register with the service's component count.
    public InitializableTask(ServiceContext context, int marker) {
        super(context);
    }
}
