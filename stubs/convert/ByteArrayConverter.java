// Stands in for a library internal that the first commit names convert.ByteArrayConverter.
package convert;

public interface ByteArrayConverter {
}
