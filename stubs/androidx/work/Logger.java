// Stands in for WorkManager's androidx.work.Logger (only the members the project calls).
package androidx.work;

public abstract class Logger {
    private static final int MAX_TAG_LENGTH = 23;
    private static final String TAG_PREFIX = "WM-";

    /**
     * The tag with WorkManager's prefix, cut to the 23 characters that Android log tags allow.
     */
    public static String tagWithPrefix(String tag) {
        StringBuilder builder = new StringBuilder(MAX_TAG_LENGTH);
        builder.append(TAG_PREFIX);
        builder.append(tag.length() > MAX_TAG_LENGTH - TAG_PREFIX.length() ? tag.substring(0, MAX_TAG_LENGTH - TAG_PREFIX.length()) : tag);
        return builder.toString();
    }
}
