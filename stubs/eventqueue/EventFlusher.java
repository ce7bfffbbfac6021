// Stands in for the Facebook SDK's app-event flusher. Events are not sent anywhere here; a flush
// does nothing.
package eventqueue;

public final class EventFlusher {
    private EventFlusher() {
    }

    public static void flush(Object reason) {
    }
}
