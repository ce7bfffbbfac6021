// Stands in for WorkManager's call made on a remote worker with a callback for the answer.
package remote;

import android.os.RemoteException;

public interface RemoteCall {
    void startWork(WorkerService service, WorkerCallback callback) throws RemoteException;
}
