// Stands in for WorkManager's callback interface through which a remote worker reports back.
package remote;

import android.os.IInterface;

public interface WorkerCallback extends IInterface {
}
