// Stands in for Play services' connection callbacks of a service client. The first commit calls no
// member of it.
package gmsapi;

public interface ConnectionListener {
}
