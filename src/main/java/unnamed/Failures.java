package unnamed;

/** Throws the errors that generated code raises. */
public final class Failures {
    private Failures() {
    }

    /** A required view or value is missing. */
    public static void raise(String message) {
        throw new NullPointerException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void noWhenBranch() {
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
