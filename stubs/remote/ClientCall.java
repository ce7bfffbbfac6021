// Stands in for the Play services API's remote call: runs against a connected service client and
// completes the given task source.
package remote;

import gmsclient.ServiceClient;

public interface ClientCall {
    void accept(ServiceClient client, Object source);
}
