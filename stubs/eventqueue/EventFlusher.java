// Stands in for the Facebook SDK's app-event flusher. Events are not sent anywhere here; a flush
// only notes its reason.
package eventqueue;

public final class EventFlusher {
    public static Object lastReason;

    private EventFlusher() {
    }

    public static void flush(Object reason) {
        lastReason = reason;
    }
}
