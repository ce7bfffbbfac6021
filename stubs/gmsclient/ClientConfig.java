// Stands in for Play services' client settings (account, scopes) handed to a service client. The
// first commit calls no member of it.
package gmsclient;

public class ClientConfig {
}
