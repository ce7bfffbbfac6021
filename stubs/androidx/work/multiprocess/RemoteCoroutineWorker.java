// Stand-in for WorkManager's RemoteCoroutineWorker (work-multiprocess, AAR only): a worker of
// another process whose work runs in a coroutine job and whose result is set on a future (only the
// members the project calls).
package androidx.work.multiprocess;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;

public abstract class RemoteCoroutineWorker extends RemoteListenableWorker {

    public final CompletableJob job = JobKt.Job(null);
    public final SettableFuture<ListenableWorker.Result> future = SettableFuture.create();

    public RemoteCoroutineWorker(Context context, WorkerParameters parameters) {
        super(parameters);
    }
}
