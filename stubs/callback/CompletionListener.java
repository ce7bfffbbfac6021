// Stands in for a library internal that the first commit names callback.CompletionListener.
package callback;

public interface CompletionListener {
}
