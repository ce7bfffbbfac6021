// Stands in for the collection library's key set view of an array map.
package collection;

import java.util.AbstractSet;
import java.util.Iterator;

public class CompactKeySet extends AbstractSet {
    public final CompactMap map;

    public CompactKeySet(CompactMap map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        // Unlike the library's view, removing through this iterator throws.
        return new Iterator() {
            int index;

            @Override
            public boolean hasNext() {
                return index < map.count;
            }

            @Override
            public Object next() {
                return map.keyAt(index++);
            }
        };
    }

    @Override
    public int size() {
        return map.count;
    }
}
