// Stands in for Play services' base client of a bound service: the connection info and the
// service interface once connected. Play services are not on this device, so no client connects.
package gmsclient;

import android.os.IInterface;

import com.google.android.gms.common.internal.zzj;

public abstract class ServiceClient {
    public zzj connectionInfo;
    public IInterface service;

    public IInterface getService() {
        if (service == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        return service;
    }
}
