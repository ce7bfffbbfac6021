// Stands in for a library internal that the first commit names loader.LoaderExecutors.
package loader;

public class LoaderExecutors {
}
