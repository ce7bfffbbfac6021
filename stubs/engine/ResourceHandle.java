// Stands in for a library internal that the first commit names engine.ResourceHandle.
package engine;

public class ResourceHandle {
}
