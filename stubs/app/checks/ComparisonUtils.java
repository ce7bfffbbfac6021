// Stands in for the Kotlin runtime's null, equality and comparison checks (kotlin.jvm.internal
// Intrinsics) under the name the first commit gives them.
package app.checks;

public final class ComparisonUtils {
    private ComparisonUtils() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkValueNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    public static int compare(int first, int second) {
        return Integer.compare(first, second);
    }

    /**
     * The prefix comes second, as the callers pass it: concat(x, "a: ") gives "a: x".
     */
    public static String concat(Object value, String prefix) {
        return prefix + value;
    }

    public static String withPrefix(Object value, String prefix) {
        return prefix + value;
    }
}
