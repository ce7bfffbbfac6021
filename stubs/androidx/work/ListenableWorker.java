// Stand-in for WorkManager's ListenableWorker (AAR only): a piece of work, made with its context
// and parameters, that reports its Result through a future (only the members the project calls).
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;
import java.util.concurrent.Executor;

public abstract class ListenableWorker {

    private final Context mAppContext;
    private final WorkerParameters mWorkerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
        mWorkerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final UUID getId() {
        return mWorkerParams.getId();
    }

    public final Data getInputData() {
        return mWorkerParams.getInputData();
    }

    public Executor getBackgroundExecutor() {
        return mWorkerParams.getBackgroundExecutor();
    }

    /** Starts the work; the future completes with its Result. */
    public abstract ListenableFuture<Result> startWork();

    /** How a piece of work ended. */
    public abstract static class Result {

        Result() {
        }

        /** The work failed for good; it is not run again. */
        public static final class Failure extends Result {
            public Failure(Data outputData) {
            }
        }

        /** The work is to be run again later. */
        public static final class Retry extends Result {
            public Retry() {
            }
        }
    }
}
