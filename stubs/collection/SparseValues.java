// Stands in for the collection library's sparse int-keyed array (keys and values side by side,
// size entries in use).
package collection;

public class SparseValues {
    public Object[] values = new Object[10];
    public int size;
}
