// Stands in for the Play services task library's completion source: a task's result is set once
// and then read.
package tasks;

public class CompletionSource {
    public boolean complete;

    public void setResult(Object value) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
    }
}
