// Stands in for an end point of a range of the material library's date and slider helpers. The
// first commit calls no member of it.
package bounds;

public class Bound {
}
