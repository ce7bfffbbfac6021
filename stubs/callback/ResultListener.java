// Stands in for a listener of a pending result of the services library. The first commit calls no
// member of it.
package callback;

public interface ResultListener {
}
