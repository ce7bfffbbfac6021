// Stands in for a Play services internal that the first commit names proxy.BaseProxy: the client
// side of a binder interface, holding the remote binder and the interface descriptor.
package proxy;

import android.os.IBinder;
import android.os.IInterface;

public class BaseProxy implements IInterface {

    public final IBinder remote;
    public final String descriptor;

    public BaseProxy(IBinder remote, String descriptor, int unused) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
