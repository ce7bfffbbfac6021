// Stands in for the image loader's loaded resource as an encoder sees it: the object it holds.
package engine;

public interface ResourceHandle {
    Object get();
}
