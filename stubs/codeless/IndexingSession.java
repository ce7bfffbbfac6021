// Stands in for the Facebook SDK's app-indexing session state: the device session id, whether
// indexing is enabled and the handler that starts it.
package codeless;

import java.util.concurrent.atomic.AtomicBoolean;

public final class IndexingSession {
    public interface Handler {
        void activate();
    }

    public static String deviceSessionId;
    public static final AtomicBoolean enabled = new AtomicBoolean(false);
    public static Handler handler;
    public static boolean running;

    private IndexingSession() {
    }
}
