// Stands in for the image loader's listener of load jobs (told when a job completes or is
// cancelled). The first commit calls no member of it.
package engine;

public interface JobListener {
}
