// Stands in for a Play services internal that the first commit names ipc.BaseProxy: the client
// side of a binder interface, holding the remote binder.
package ipc;

import android.os.IBinder;
import android.os.IInterface;

public class BaseProxy implements IInterface {

    public final IBinder remote;

    public BaseProxy(IBinder remote, String descriptor, int unused) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
