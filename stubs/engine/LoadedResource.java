// Stands in for the image loader's loaded resource (a decoded image). The first commit calls no
// member of it.
package engine;

public interface LoadedResource {
}
