// Stands in for a library internal that the first commit names bounds.Bound.
package bounds;

public class Bound {
}
