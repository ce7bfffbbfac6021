// Stands in for a cancellable unit of work of the work library; cancelling does nothing here.
package job;

public class CancellableJob {

    public void cancel() {
    }
}
