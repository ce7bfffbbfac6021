// Stands in for the Play services task library's completion source as the first commit names it
// here: the task's result is set once.
package tasks;

public class ResultSource {
    public boolean complete;

    public void complete(Object value) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
    }
}
