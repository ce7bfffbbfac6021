// Stands in for the services library's hook run when a pending result completes, to drop its
// listener.
package callback;

public interface CompletionListener {
    void removeListener(PendingResult result);
}
