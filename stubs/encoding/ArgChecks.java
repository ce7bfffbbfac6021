// Stands in for the image loader's argument checks.
package encoding;

public final class ArgChecks {
    private ArgChecks() {
    }

    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return value;
    }
}
