// Stands in for WorkManager's client-side binder proxy of a remote worker.
package remote;

import android.os.IBinder;

public class WorkerServiceProxy implements WorkerService {
    public final IBinder remote;

    public WorkerServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
