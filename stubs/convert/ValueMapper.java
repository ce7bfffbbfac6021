// Stands in for a one-argument function interface of the image loader (a value mapped to
// another).
package convert;

public interface ValueMapper {
    Object apply(Object value);
}
