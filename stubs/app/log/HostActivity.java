// Stands in for the image loader's grouped map as the first commit names it: values kept in
// groups by key, the group used last moving to the front, and the oldest group giving up values
// first.
package app.log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HostActivity {
    public final LinkedHashMap<Object, ArrayList<Object>> groups = new LinkedHashMap<>(16, 0.75f, true);

    public HostActivity(int kind) {
    }

    /**
     * Takes the last value of the key's group; null when the group is empty.
     */
    public Object get(Object key) {
        ArrayList<Object> group = groups.get(key);
        if (group == null || group.isEmpty()) {
            return null;
        }
        return group.remove(group.size() - 1);
    }

    public void put(Object key, Object value) {
        ArrayList<Object> group = groups.get(key);
        if (group == null) {
            group = new ArrayList<>();
            groups.put(key, group);
        }
        group.add(value);
    }

    /**
     * Takes a value from the group used longest ago; groups left empty are dropped.
     */
    public Object removeLast() {
        Iterator<Map.Entry<Object, ArrayList<Object>>> iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            ArrayList<Object> group = iterator.next().getValue();
            if (!group.isEmpty()) {
                Object value = group.remove(group.size() - 1);
                if (group.isEmpty()) {
                    iterator.remove();
                }
                return value;
            }
            iterator.remove();
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("GroupedLinkedMap( ");
        for (Map.Entry<Object, ArrayList<Object>> entry : groups.entrySet()) {
            builder.append('{').append(entry.getKey()).append(':').append(entry.getValue().size()).append("}, ");
        }
        return builder.append(" )").toString();
    }
}
