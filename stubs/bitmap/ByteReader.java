// Stands in for a library internal that the first commit names bitmap.ByteReader.
package bitmap;

public interface ByteReader {
}
