// Stands in for the event-transport library's store of client state. The first commit calls no member of it.
package app.preferences;

public interface PreferenceStore {
}
