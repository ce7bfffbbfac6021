// Stands in for the work library's serial executor: tasks run one after the other on the given
// executor.
package execution;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class TaskQueue {
    public final Executor executor;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public Runnable active;

    public TaskQueue(Executor executor) {
        this.executor = executor;
    }

    public synchronized void enqueue(Runnable task) {
        tasks.add(() -> {
            try {
                task.run();
            } finally {
                scheduleNext();
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
