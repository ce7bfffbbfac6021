// Stands in for Play services' connection-failure listener of a service client. The first commit
// calls no member of it.
package gmsapi;

public interface FailureListener {
}
