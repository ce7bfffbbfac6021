// Stands in for a library internal that the first commit names encoding.EncodeOptions.
package encoding;

public class EncodeOptions {
}
