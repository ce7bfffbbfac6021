// Stands in for Play services' connection of one API client (GoogleApiManager.zabq), which the
// first commit names connections.ClientConnection.
package connections;

import com.google.android.gms.common.ConnectionResult;

import clients.ApiClient;

public final class ClientConnection {

    public final ConnectionManager manager;
    public final ApiClient client;

    public ClientConnection(ConnectionManager manager, ApiClient client) {
        this.manager = manager;
        this.client = client;
    }

    /** There is no caller waiting for this connection here. */
    public void handleFailure(ConnectionResult result, Exception cause) {
    }
}
