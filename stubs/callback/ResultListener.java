// Stands in for a library internal that the first commit names callback.ResultListener.
package callback;

public class ResultListener {
}
