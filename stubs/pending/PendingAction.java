// Stands in for the dynamic-lifecycle library's action that waits for the delegate to exist.
package pending;

public interface PendingAction {
    void run();
}
