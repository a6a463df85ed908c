/*
 * Observer that handles each error by passing the throwable to reportError and returning that
 * method's result.
 */
package unnamed;

public final class ErrorAwareController extends BaseObserver {
    @Override
    public final boolean handleError(Throwable throwable) {
        return reportError(throwable);
    }

    public ErrorAwareController(Continuation complexEndEvent, Scheduler serviceExecutor) {

        super(complexEndEvent, serviceExecutor);
    }
}
