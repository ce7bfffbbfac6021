// Stands in for the image loader's options of an encode (format, quality). The first commit calls
// no member of it.
package encoding;

public class EncodeOptions {
}
