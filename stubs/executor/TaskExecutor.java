// Stands in for the image loader's executor of load tasks.
package executor;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
}
