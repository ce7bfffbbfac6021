// Stands in for the image loader's listener told when a resource is no longer used. The first
// commit calls no member of it.
package engine;

public interface ResourceReleaseListener {
}
