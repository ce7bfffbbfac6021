// Stands in for a cancellable unit of work of the work library: once cancelled it stays so.
package job;

public class CancellableJob {
    public volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
