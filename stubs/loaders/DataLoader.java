// Stands in for the image loader's model loader. The first commit calls no member of it.
package loaders;

public interface DataLoader {
}
