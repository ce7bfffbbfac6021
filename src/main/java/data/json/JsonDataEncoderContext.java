/*
 * Streams values as JSON through an Android JsonWriter. writeValue picks the output by type: null,
 * numbers, byte arrays as Base64 strings, other arrays and collections as JSON arrays, maps with
 * String keys as objects, then registered object encoders, scalar encoders, enum names, and
 * finally the fallback encoder. Object encoders call writeObject, writeLong, writeString or
 * writeBoolean back on this same context, and writeObject goes through writeNamedValue into
 * writeValue, so nested objects are written recursively into one stream. writeNamedValue writes a
 * field name before its value, or skips the whole field for a null value when ignoreNullValues is
 * set.
 */
package data.json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import app.encoding.FieldDescriptor;
import app.encoding.FieldValueWriter;
import app.encoding.ObjectEncoder;
import app.encoding.ScalarEncoder;
import app.encoding.ScalarWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonDataEncoderContext implements FieldValueWriter, ScalarWriter {
    public final JsonWriter writer;
    /**
     * Keyed by exact Class; an encoder here writes fields and is wrapped in a JSON object.
     */
    public final Map objectEncoders;
    /**
     * Keyed by exact Class; an encoder here writes one bare value with no wrapping object.
     */
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    /**
     * ensureOpen throws once this is false, which blocks every write that checks it.
     */
    public boolean open = true;
    /**
     * When true, fields whose value is null are left out entirely, name included.
     */
    public final boolean ignoreNullValues;

    public JsonDataEncoderContext(
            final BufferedWriter bufferedWriter,
            final HashMap map,
            final HashMap map2,
            final MapEntryEncoder mapEntryEncoder,
            final boolean z
    ) {
        writer = new JsonWriter(bufferedWriter);
        objectEncoders = map;
        valueEncoders = map2;
        fallbackEncoder = mapEntryEncoder;
        ignoreNullValues = z;
    }

    @Override
    public final FieldValueWriter writeLong(final FieldDescriptor fieldDescriptor, final long j) throws IOException {
        // Writes the field name and then the number, so a call produces one complete member of the
        // enclosing object.
        final String str = fieldDescriptor.name;
        ensureOpen();
        writer.name(str);
        ensureOpen();
        writer.value(j);
        return this;
    }

    @Override
    public final FieldValueWriter writeObject(final FieldDescriptor fieldDescriptor, final Object obj) throws IOException {
        return this.writeNamedValue(obj, fieldDescriptor.name);
    }

    @Override
    public final ScalarWriter writeString(final String str) throws IOException {
        ensureOpen();
        writer.value(str);
        return this;
    }

    @Override
    public final ScalarWriter writeBoolean(final boolean z) throws IOException {
        ensureOpen();
        writer.value(z);
        return this;
    }

    public final JsonDataEncoderContext writeValue(Object obj) throws IOException {
        if(obj == null) {
            // Covers null array and collection elements; a named null is handled in
            // writeNamedValue before this is reached.
            writer.nullValue();
        } else if(obj instanceof Number) {
            writer.value((Number)obj);
        } else {
            if(obj.getClass().isArray()) {
                if(obj instanceof byte[]) {
                    byte[] byteArray = (byte[]) obj;
                    // A byte[] becomes one Base64 string instead of a JSON array of numbers.
                    ensureOpen();
                    // 2 is Base64.NO_WRAP
                    this.writer.value(Base64.encodeToString(byteArray, 2));
                } else {
                    this.writer.beginArray();
                    if(obj instanceof int[]) {
                        for(int i : ((int[])obj)) {
                            this.writer.value(i);
                        }
                    } else if((obj instanceof long[])) {
                        for(long l : ((long[])obj)) {
                            ensureOpen();
                            this.writer.value(l);
                        }
                    } else if((obj instanceof double[])) {
                        for(double d : ((double[])obj)) {
                            this.writer.value(d);
                        }
                    } else if((obj instanceof boolean[])) {
                        for(boolean z : ((boolean[])obj)) {
                            this.writer.value(z);
                        }
                    } else if((obj instanceof Number[])) {
                        // Each element goes back through writeValue, so a null element becomes
                        // JSON null.
                        for(Number number4 : ((Number[])obj)) {
                            this.writeValue(number4);
                        }
                    } else {
                        // Elements recurse through writeValue, so nested arrays, maps and encoded
                        // objects work at any depth.
                        for(Object obj4 : ((Object[])obj)) {
                            this.writeValue(obj4);
                        }
                    }

                    this.writer.endArray();
                }
            } else if((obj instanceof Collection)) {
                this.writer.beginArray();
                // Elements are written in the collection's iteration order.
                Iterator iterator = ((Collection)obj).iterator();
                while(iterator.hasNext()) {
                    this.writeValue(iterator.next());
                }

                this.writer.endArray();
            } else if((obj instanceof Map)) {
                this.writer.beginObject();

                for(Object o : ((Map)obj).entrySet()) {
                    Map.Entry entry = (Map.Entry)o;
                    Object obj5 = entry.getKey();

                    try {
                        // Keys must be Strings; with ignoreNullValues set, an entry with a null
                        // value is dropped.
                        this.writeNamedValue(entry.getValue(), ((String)obj5));
                    }
                    catch(ClassCastException classCastException) {
                        // Rethrown as EncodingException, with the offending key and its class in
                        // the message.
                        throw new EncodingException(
                                String.format("Only String keys are currently supported in maps, got %s of type %s instead.", obj5, obj5.getClass()),
                                classCastException
                        );
                    }
                }

                this.writer.endObject();
            } else {
                Map m = this.objectEncoders;
                Class class_ = obj.getClass();
                // The lookup uses the exact runtime class, so a subclass of a registered type does
                // not find its parent's encoder.
                ObjectEncoder objectEncoder = (ObjectEncoder) m.get(class_);
                if(objectEncoder != null) {
                    this.writer.beginObject();
                    // The encoder writes named fields into the object opened just above.
                    objectEncoder.encode(obj, this);
                    this.writer.endObject();
                } else {
                    ScalarEncoder scalarEncoder = (ScalarEncoder) this.valueEncoders.get(obj.getClass());
                    if(scalarEncoder != null) {
                        // The scalar encoder writes a bare value in place, with no object around
                        // it.
                        scalarEncoder.encode(obj, this);
                    } else {
                        if((obj instanceof Enum)) {
                            // Enums with no registered encoder are written as their constant name.
                            this.writeString(((Enum)obj).name());
                            return this;
                        }

                        this.writer.beginObject();
                        // Reached for any type with no encoder. beginObject has already been
                        // written, so a fallback that throws leaves the output unfinished.
                        this.fallbackEncoder.encode(obj, this);
                        this.writer.endObject();
                    }
                }
            }
        }

        return this;
    }

    public final JsonDataEncoderContext writeNamedValue(final Object obj, final String str) throws IOException {
        JsonDataEncoderContext dataEncoderContext;
        if (ignoreNullValues) {
            // Nothing is written, not even the field name, so the field is absent from the output.
            if (obj == null) {
                dataEncoderContext = this;
            } else {
                ensureOpen();
                writer.name(str);
                dataEncoderContext = this.writeValue(obj);
            }
        } else {
            ensureOpen();
            writer.name(str);
            if (obj == null) {
                // The name is written first, giving "name": null.
                writer.nullValue();
                dataEncoderContext = this;
            } else {
                dataEncoderContext = this.writeValue(obj);
            }
        }
        return dataEncoderContext;
    }

    public final void ensureOpen() {
        if (!open) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

}
