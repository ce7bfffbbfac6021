// Stands in for the image loader's writer of one disk-cache entry. The first commit calls no
// member of it.
package engine;

public interface CacheWriter {
}
