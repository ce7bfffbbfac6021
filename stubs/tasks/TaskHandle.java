// Stands in for the Play services task library's task: complete once it has a result or an
// exception.
package tasks;

public class TaskHandle {
}
