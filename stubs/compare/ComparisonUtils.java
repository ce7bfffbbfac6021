// Stands in for a helper of the library internals that the first commit's adapter takes as the
// target of its kind 6. The first commit calls no member of it.
package compare;

public final class ComparisonUtils {
}
