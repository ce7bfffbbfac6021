// Stand-in for WorkManager's CoroutineWorker (work-runtime-ktx, AAR only): a worker whose work runs
// in a coroutine job and whose result is set on a future (only the members the project calls).
package androidx.work;

import android.content.Context;

import androidx.work.impl.utils.futures.SettableFuture;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;

public abstract class CoroutineWorker extends ListenableWorker {

    public final CompletableJob job = JobKt.Job(null);
    public final SettableFuture<Result> future = SettableFuture.create();

    public CoroutineWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }
}
