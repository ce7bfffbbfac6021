// Stands in for Play services' client of a bound service (GmsClient): which service to bind, how to
// wrap its binder and which features and version it needs. Play services are not on this device,
// so the service never binds.
package gmsclient;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import gmsapi.ConnectionListener;
import gmsapi.FailureListener;

public abstract class BaseServiceClient extends ServiceClient {

    public BaseServiceClient(Context context, Looper looper, int serviceId, ClientConfig settings, ConnectionListener connectionListener, FailureListener failureListener) {
    }

    public abstract IInterface asInterface(IBinder binder);

    public abstract String getStartServiceAction();

    public abstract String getServiceDescriptor();

    public Bundle getServiceRequestExtras() {
        return new Bundle();
    }

    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    public int getMinApkVersion() {
        return 0;
    }

    public boolean requiresGooglePlayServices() {
        return true;
    }
}
