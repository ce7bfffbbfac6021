// Stands in for a library internal that the first commit names encoding.Encoder.
package encoding;

public interface Encoder {
}
