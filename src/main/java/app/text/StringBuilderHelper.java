package app.text;

/**
 * String concatenation helpers that the compiled string templates call.
 */
public final class StringBuilderHelper {

    private StringBuilderHelper() {
    }

    /**
     * Appends first and second to builder and returns the result, e.g. ("sf", "h") gives "sfh".
     */
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Appends value and tail to builder and returns the result.
     */
    public static String appendAndBuild(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    /**
     * Formats with the first count arguments. The last parameter names the call that the
     * compiler replaced and is not used.
     */
    public static String format(Object[] args, int count, String format, String call) {
        return String.format(format, java.util.Arrays.copyOf(args, count));
    }

    public static StringBuilder joinStart(String start, String separator) {
        return new StringBuilder().append(start).append(separator);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }
}
