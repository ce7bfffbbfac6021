/*
 * Turns connection failures into work for the ConnectionManager. Failures reported through
 * onConnectionFailed are posted to the manager's handler, not handled inline. onSignInFailed finds
 * the connection for clientKey, disconnects its API client with a message naming the client class,
 * and hands the failure to that connection.
 */
package billing;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collection;

import checks.StateChecks;
import clients.AccountAccessor;
import clients.ApiClient;
import clients.ConnectionCallback;
import connections.ClientConnection;
import connections.ClientKey;
import connections.ConnectionManager;

/**
 * Callback received when a sign-in or connection attempt has failed.
 */
public final class SignInConnectionListener implements ConnectionCallback {
  public final ClientKey clientKey;
  public Object client;
  public AccountAccessor signInClient;
  public Object callbacks;
  public Collection pendingRequests;
  public boolean connected;

  /**
   * The client field holds the manager and callbacks holds the API client.
   */
  public SignInConnectionListener(ConnectionManager manager, ApiClient apiClient, ClientKey key) {
    this.client = manager;
    this.signInClient =  null;
    this.pendingRequests =  null;
    this.connected = false;
    this.callbacks = apiClient;
    this.clientKey = key;
  }

  public void onSignInFailed(ConnectionResult result) {
    // If no connection is registered under clientKey, the failure is ignored.
    ClientConnection connection = (ClientConnection) ((ConnectionManager)this.client).connectionsByKey.get(this.clientKey);
    if (connection != null) {
      // Passes the manager's handler to StateChecks.checkHandlerThread before it touches the
      // connection.
      StateChecks.checkHandlerThread(connection.manager.handler);
      ApiClient apiClient = connection.client;
      String clientName = apiClient.getClass().getName();
      apiClient.disconnect("onSignInFailed for " + clientName + " with " + result);
      connection.handleFailure(result, null);
    }
  }

  /**
   * Posts a runnable with this listener, 18 and the result to the manager's handler.
   */
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    ((ConnectionManager)this.client).handler.post(new androidx.appcompat.widget.j_2(this, 18, connectionResult));
  }
}
