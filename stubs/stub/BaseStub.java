// Stands in for a Play services internal that the first commit names stub.BaseStub: the service
// side of a binder interface.
package stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class BaseStub extends Binder implements IInterface {

    protected BaseStub(String descriptor, int unused) {
        if (descriptor != null) {
            attachInterface(this, descriptor);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
