// Stands in for the event-transport library's backend client. The first commit calls no member of it.
package app.network;

public interface NetworkClient {
}
