// Stand-in for WorkManager's WorkerFactory (AAR only): makes a worker from its class name (only
// the members the project calls).
package androidx.work;

import android.content.Context;

public abstract class WorkerFactory {

    /**
     * Makes the worker through the named class's (Context, WorkerParameters) constructor; null when
     * the class is missing, is no ListenableWorker, or cannot be made.
     */
    public final ListenableWorker createWorkerWithDefaultFallback(
            Context appContext, String workerClassName, WorkerParameters workerParameters) {
        try {
            Class<? extends ListenableWorker> workerClass =
                    Class.forName(workerClassName).asSubclass(ListenableWorker.class);
            return workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, workerParameters);
        } catch (Throwable e) {
            return null;
        }
    }
}
