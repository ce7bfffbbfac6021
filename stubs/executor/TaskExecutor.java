// Stands in for a library internal that the first commit names executor.TaskExecutor.
package executor;

public class TaskExecutor {
}
