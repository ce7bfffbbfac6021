// Stands in for the font library's executors: one background thread for loads.
package loader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LoaderExecutors {
    private static ExecutorService background;

    private LoaderExecutors() {
    }

    public static synchronized ExecutorService background() {
        if (background == null) {
            background = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "fonts-background");
                thread.setDaemon(true);
                return thread;
            });
        }
        return background;
    }
}
