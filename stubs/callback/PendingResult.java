// Stands in for a pending result of the services library, whose listeners are dropped when it
// completes. The first commit calls no member of it.
package callback;

public class PendingResult {
}
