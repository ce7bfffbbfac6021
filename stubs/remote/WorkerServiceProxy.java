// Stands in for a library internal that the first commit names remote.WorkerServiceProxy.
package remote;

public class WorkerServiceProxy {
}
