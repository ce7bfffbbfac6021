// Stands in for WorkManager's remote worker interface (IListenableWorkerImpl) in another process.
package remote;

import android.os.IInterface;

public interface WorkerService extends IInterface {
}
