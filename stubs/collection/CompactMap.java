// Stands in for the collection library's array map: keys and values kept side by side in
// insertion order, count of them in use.
package collection;

import java.util.ArrayList;

public class CompactMap {
    public final ArrayList<Object> keys;
    public final ArrayList<Object> values;
    public int count;

    public CompactMap() {
        this(0);
    }

    public CompactMap(int capacity) {
        keys = new ArrayList<>(capacity);
        values = new ArrayList<>(capacity);
    }

    public Object put(Object key, Object value) {
        int index = keys.indexOf(key);
        if (index >= 0) {
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        count++;
        return null;
    }

    public Object keyAt(int index) {
        return keys.get(index);
    }

    public Object valueAt(int index) {
        return values.get(index);
    }

    public Object getOrDefault(Object key, Object defaultValue) {
        int index = keys.indexOf(key);
        return index >= 0 ? values.get(index) : defaultValue;
    }

    public CompactKeySet keySet() {
        return new CompactKeySet(this);
    }
}
