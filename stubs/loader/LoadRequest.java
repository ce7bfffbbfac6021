// Stands in for a library internal that the first commit names loader.LoadRequest.
package loader;

public class LoadRequest {
}
