// Stands in for a library internal that the first commit names remote.WorkerCallback.
package remote;

public class WorkerCallback {
}
