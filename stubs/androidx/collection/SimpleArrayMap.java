// Stands in for androidx.collection.SimpleArrayMap: a small key-value map, here kept in insertion
// order. Only the members the project calls.
package androidx.collection;

import java.util.LinkedHashMap;

public class SimpleArrayMap<K, V> {
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>();

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public int size() {
        return map.size();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SimpleArrayMap && map.equals(((SimpleArrayMap<?, ?>) other).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
