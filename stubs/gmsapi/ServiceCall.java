// Stands in for Play services' remote call that a client runs against its connected service and
// that completes the given task source.
package gmsapi;

import gmsclient.BaseServiceClient;

public interface ServiceCall {
    void sendToService(BaseServiceClient client, Object source);
}
