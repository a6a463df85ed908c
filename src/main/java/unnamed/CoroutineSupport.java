package unnamed;

/** Coroutine helpers of the Kotlin runtime that Kotlin code can't call by name. */
public final class CoroutineSupport {
    private CoroutineSupport() {
    }

    /** Rethrows the exception of a failed Result that a continuation was resumed with. */
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** A failed Result as the JVM passes it to a continuation (what throwOnFailure rethrows). */
    public static Object failure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    /** The continuation wrapped by its dispatcher, as a suspension resumes through it. */
    public static kotlin.coroutines.Continuation<Object> intercepted(kotlin.coroutines.Continuation<Object> continuation) {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation);
    }

    /** Flow.firstOrNull() called with the caller's continuation. */
    public static Object firstOrNull(kotlinx.coroutines.flow.Flow<?> flow, kotlin.coroutines.Continuation<Object> continuation) {
        return kotlinx.coroutines.flow.FlowKt.firstOrNull(flow, continuation);
    }

    /** Room's suspending DAO call: the callable runs on Room's executor, in a transaction if asked. */
    public static Object performSuspending(androidx.room.RoomDatabase db, boolean readOnly, boolean inTransaction,
            java.util.concurrent.Callable<?> callable, kotlin.coroutines.Continuation<Object> continuation) {
        return androidx.room.CoroutinesRoom.execute(db, inTransaction, callable, continuation);
    }
}
