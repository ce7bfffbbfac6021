// Stands in for a library internal that the first commit names collection.CompactMap.
package collection;

public class CompactMap {
}
