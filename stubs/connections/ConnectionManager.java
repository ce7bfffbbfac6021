// Stands in for Play services' manager of API connections (GoogleApiManager), which the first
// commit names connections.ConnectionManager: the connections by client key and the handler
// whose thread runs them. Without Play services no connection is ever registered.
package connections;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionManager {

    public final Map<ClientKey, ClientConnection> connectionsByKey = new ConcurrentHashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
}
