// Stands in for the Facebook SDK's task that persists the app-event queue. The first commit calls
// no member of it.
package eventqueue;

public final class EventQueueTask {
}
