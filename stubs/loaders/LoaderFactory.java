// Stands in for the image loader's factory of model loaders.
package loaders;

public interface LoaderFactory {
    DataLoader buildLoader(LoaderRegistry registry);
}
