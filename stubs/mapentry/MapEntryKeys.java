// Stands in for the data-encoder library's field names of an encoded map entry.
package mapentry;

import app.encoding.FieldDescriptor;

public final class MapEntryKeys {
    public static final FieldDescriptor KEY_DESCRIPTOR = FieldDescriptor.of("key");
    public static final FieldDescriptor VALUE_DESCRIPTOR = FieldDescriptor.of("value");

    private MapEntryKeys() {
    }
}
