// Stand-in for WorkManager's WorkerParameters (AAR only): what a worker is started with: its id,
// its input, the executor it runs on and the factory that makes workers.
package androidx.work;

import java.util.UUID;
import java.util.concurrent.Executor;

public final class WorkerParameters {

    private final UUID mId;
    private final Data mInputData;
    private final Executor mBackgroundExecutor;
    private final WorkerFactory mWorkerFactory;

    public WorkerParameters(UUID id, Data inputData, Executor backgroundExecutor, WorkerFactory workerFactory) {
        mId = id;
        mInputData = inputData;
        mBackgroundExecutor = backgroundExecutor;
        mWorkerFactory = workerFactory;
    }

    public UUID getId() {
        return mId;
    }

    public Data getInputData() {
        return mInputData;
    }

    public Executor getBackgroundExecutor() {
        return mBackgroundExecutor;
    }

    public WorkerFactory getWorkerFactory() {
        return mWorkerFactory;
    }
}
