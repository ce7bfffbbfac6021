// Stands in for a library internal that the first commit names job.CancellableJob.
package job;

public class CancellableJob {
}
