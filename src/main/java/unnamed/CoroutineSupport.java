package unnamed;

/** Coroutine helpers of the Kotlin runtime that Kotlin code can't call by name (also named ResultUtils and ResultChecks). */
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
}
