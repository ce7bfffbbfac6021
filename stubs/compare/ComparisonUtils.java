// Stands in for a library internal that the first commit names compare.ComparisonUtils.
package compare;

public class ComparisonUtils {
}
