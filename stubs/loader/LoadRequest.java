// Stands in for the font library's request of a font load. The first commit calls no member of
// it.
package loader;

public class LoadRequest {
}
