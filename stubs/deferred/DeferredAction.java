// Stands in for the work library's action handed to an executor that runs tasks one after the
// other.
package deferred;

public final class DeferredAction {
    public final Object executor;
    public final Runnable action;

    public DeferredAction(Object executor, Runnable action) {
        this.executor = executor;
        this.action = action;
    }
}
