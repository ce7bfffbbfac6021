// Stands in for the image loader's registry of model loaders that a factory may build on.
package loaders;

public class LoaderRegistry {
}
