/*
 * Adapts a Continuation into a scheduler-bound job that always reports ready and hands values back
 * to that continuation. deliverResult resumes through the intercepted continuation via
 * DispatchUtils, while emitValue resumes the continuation directly.
 */
package unnamed;

public class BaseObserver extends BaseJob implements Link {
    public final Continuation observer;

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final Link unwrap() {
        // Returns null when the observer is not itself a Link.
        if (observer instanceof Link) {
            return (Link) observer;
        }
        return null;
    }

    public void onStart() {
    }

    @Override
    public void deliverResult(Object value) {
        DispatchUtils.resume(ContinuationUtils.intercept(observer), ResultUtils.wrap(value));
    }

    @Override
    public void emitValue(Object value) {
        observer.resume(ResultUtils.wrap(value));
    }

    public BaseObserver(Continuation observer, Scheduler scheduler) {
        super(scheduler, true);
        this.observer = observer;
    }
}
