package unnamed;

/** Coroutine helpers of the Kotlin runtime that Kotlin code can't call by name (also named ResultUtils and ResultChecks). */
public final class CoroutineSupport {
    private CoroutineSupport() {
    }

    /** Rethrows the exception of a failed Result that a continuation was resumed with. */
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
