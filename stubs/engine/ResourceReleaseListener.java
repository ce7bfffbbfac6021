// Stands in for a library internal that the first commit names engine.ResourceReleaseListener.
package engine;

public class ResourceReleaseListener {
}
