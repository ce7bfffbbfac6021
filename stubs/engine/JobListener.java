// Stands in for a library internal that the first commit names engine.JobListener.
package engine;

public class JobListener {
}
