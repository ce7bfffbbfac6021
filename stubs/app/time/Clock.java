// Stands in for the event-transport library's clock. The first commit calls no member of it.
package app.time;

public interface Clock {
}
