// Stands in for the analytics library's queue of events waiting for upload. The first commit
// calls no member of it.
package upload;

public class UploadQueue {
}
