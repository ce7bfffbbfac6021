// Stand-in for WorkManager's Data (AAR only): the key-value input or output of a piece of work,
// read back from its stored bytes (only the members the project calls).
package androidx.work;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

public final class Data {

    /** Data without any entries. */
    public static final Data EMPTY = new Data(new HashMap<>());

    private final Map<String, Object> mValues;

    Data(Map<String, Object> values) {
        mValues = values;
    }

    /** All entries, by key. */
    public Map<String, Object> getKeyValueMap() {
        return java.util.Collections.unmodifiableMap(mValues);
    }

    /** Reads the entry count, then each entry as key and value, as the stored bytes hold them. */
    public static Data fromByteArray(byte[] bytes) {
        Map<String, Object> map = new HashMap<>();
        if (bytes == null) {
            return new Data(map);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            for (int i = in.readInt(); i > 0; i--) {
                map.put(in.readUTF(), in.readObject());
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Error in Data#fromByteArray", e);
        }
        return new Data(map);
    }
}
