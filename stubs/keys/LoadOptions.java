// Stands in for the image loader's set of load options. The first commit calls no member of it.
package keys;

public class LoadOptions {
}
