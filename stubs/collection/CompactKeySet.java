// Stands in for a library internal that the first commit names collection.CompactKeySet.
package collection;

public class CompactKeySet {
}
