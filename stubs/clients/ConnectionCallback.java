// Stands in for Play services' connection-failure callback of a client (BaseGmsClient
// ConnectionProgressReportCallbacks), which the first commit names clients.ConnectionCallback.
package clients;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionCallback {
    void onConnectionFailed(ConnectionResult connectionResult);
}
