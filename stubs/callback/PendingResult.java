// Stands in for a library internal that the first commit names callback.PendingResult.
package callback;

public class PendingResult {
}
