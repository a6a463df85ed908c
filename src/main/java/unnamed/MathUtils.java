package unnamed;

/** Small number helpers of the health gauge. */
public final class MathUtils {
    private MathUtils() {
    }

    /** The value held within 0..1. */
    public static float clamp01(float value) {
        return Math.max(0f, Math.min(value, 1f));
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }
}
