// Stands in for the maps library's binder proxy of a map projection: builds request parcels and
// sends them to the map service.
package mapsdelegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class ProjectionProxy {
    public final IBinder remote;
    public final String descriptor;

    public ProjectionProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends data with the given call code and returns the reply; data is recycled.
     */
    public Parcel transactAndRead(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
