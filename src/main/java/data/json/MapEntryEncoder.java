/*
 * Object encoder whose behaviour depends on the kind fixed at construction. Kind 1 writes a
 * Map.Entry as two fields, key and value, named by the MapEntryKeys descriptors. Kind 0 and every
 * other kind throw an EncodingException that names the object's class, which makes kind 0 suitable
 * as the fallback for types with no encoder.
 */
package data.json;

import com.google.firebase.encoders.EncodingException;

import app.encoding.FieldValueWriter;
import app.encoding.ObjectEncoder;
import mapentry.MapEntryKeys;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {
    public final int kind;

    @Override
    public final void encode(final Object obj, final Object objectEncoderContext) throws IOException {
        switch (kind) {
            case 0:
                // No encoder is registered for this type.
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            case 1: {
                final Map.Entry<?, ?> entry = (Map.Entry) obj;
                final FieldValueWriter ctx = (FieldValueWriter) objectEncoderContext;
                // Each value goes through writeObject, so keys and values are encoded recursively
                // like any other field.
                ctx.writeObject(MapEntryKeys.KEY_DESCRIPTOR, entry.getKey());
                ctx.writeObject(MapEntryKeys.VALUE_DESCRIPTOR, entry.getValue());
                return;
            }
            default:
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }

    public MapEntryEncoder(final int kind) {
        this.kind = kind;
    }

}
