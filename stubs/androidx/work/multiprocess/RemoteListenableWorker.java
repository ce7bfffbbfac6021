// Stand-in for WorkManager's RemoteListenableWorker (AAR only): a worker run in another process,
// started with its parameters (only the members the project calls).
package androidx.work.multiprocess;

import androidx.work.WorkerParameters;

public abstract class RemoteListenableWorker {

    public final WorkerParameters mWorkerParameters;

    public RemoteListenableWorker(WorkerParameters workerParams) {
        mWorkerParameters = workerParams;
    }
}
