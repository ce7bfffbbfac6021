// Stands in for Play services' key of an API client (ApiKey), which the first commit names
// connections.ClientKey.
package connections;

public final class ClientKey {
}
