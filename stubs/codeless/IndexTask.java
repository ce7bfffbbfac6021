// Stands in for the Facebook SDK's app-indexing task that processes the current screen; the
// screen's views go to its processor.
package codeless;

public final class IndexTask {
    public final Runnable processor;

    public IndexTask(Runnable processor) {
        this.processor = processor;
    }

    public void process() {
        processor.run();
    }
}
