// Stands in for WorkManager's androidx.work.Logger (only the members the project calls).
package androidx.work;

import android.util.Log;

public abstract class Logger {
    private static final int MAX_TAG_LENGTH = 23;
    private static final String TAG_PREFIX = "WM-";

    private static Logger sLogger;

    /** WorkManager's logger; until one is set, messages from Log.INFO up go to logcat. */
    public static synchronized Logger get() {
        if (sLogger == null) {
            sLogger = new LogcatLogger(Log.INFO);
        }
        return sLogger;
    }

    public abstract void debug(String tag, String message, Throwable... throwables);

    public abstract void error(String tag, String message, Throwable... throwables);

    /**
     * The tag with WorkManager's prefix, cut to the 23 characters that Android log tags allow.
     */
    public static String tagWithPrefix(String tag) {
        StringBuilder builder = new StringBuilder(MAX_TAG_LENGTH);
        builder.append(TAG_PREFIX);
        builder.append(tag.length() > MAX_TAG_LENGTH - TAG_PREFIX.length() ? tag.substring(0, MAX_TAG_LENGTH - TAG_PREFIX.length()) : tag);
        return builder.toString();
    }

    /** Writes to logcat the messages at or above its level. */
    public static class LogcatLogger extends Logger {
        private final int mLoggingLevel;

        public LogcatLogger(int loggingLevel) {
            mLoggingLevel = loggingLevel;
        }

        @Override
        public void debug(String tag, String message, Throwable... throwables) {
            if (mLoggingLevel <= Log.DEBUG) {
                Log.d(tag, message, throwables.length > 0 ? throwables[0] : null);
            }
        }

        @Override
        public void error(String tag, String message, Throwable... throwables) {
            if (mLoggingLevel <= Log.ERROR) {
                Log.e(tag, message, throwables.length > 0 ? throwables[0] : null);
            }
        }
    }
}
