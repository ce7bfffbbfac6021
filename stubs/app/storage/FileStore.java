// Stands in for the event-transport library's event store. The first commit calls no member of it.
package app.storage;

public interface FileStore {
}
