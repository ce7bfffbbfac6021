// Stands in for a Play services API client (Api.Client), which the first commit names
// clients.ApiClient.
package clients;

public interface ApiClient {
    void disconnect(String reason);
}
