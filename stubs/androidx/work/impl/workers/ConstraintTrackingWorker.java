// Stand-in for WorkManager's ConstraintTrackingWorker (AAR only): runs the worker named in its
// input once that worker's constraints are met. The checks themselves are the first commit's
// (androidx.activity.b_2, case 6); this holds their state (only the members the project calls).
package androidx.work.impl.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

public abstract class ConstraintTrackingWorker extends ListenableWorker {

    public final WorkerParameters workerParameters;
    public final Object lock = new Object();
    public volatile boolean areConstraintsUnmet = false;
    public final SettableFuture<Result> future = SettableFuture.create();
    public ListenableWorker delegate;

    public ConstraintTrackingWorker(Context appContext, WorkerParameters workerParameters) {
        super(appContext, workerParameters);
        this.workerParameters = workerParameters;
    }
}
