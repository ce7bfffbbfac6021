// Stands in for a library internal that the first commit names remote.WorkerService.
package remote;

public class WorkerService {
}
