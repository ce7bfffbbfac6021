/*
 * Registry that holds the object-encoder and value-encoder maps, the fallback encoder and the
 * null-skipping flag. The instance initializer maps String to a ValueEncoder that writes strings,
 * Boolean to one that writes booleans, and Date to dateEncoder. Each put into one map removes the
 * class from the other, so a type is kept in only one of them.
 */
package data.json;

import app.encoding.ObjectEncoder;

import registry.EncoderRegistry;

import java.util.Date;
import java.util.HashMap;

public final class JsonEncoderConfig implements EncoderRegistry {
    public static final MapEntryEncoder stringEncoder = new MapEntryEncoder(0);
    public static final ValueEncoder booleanEncoder = new ValueEncoder(0);
    public static final ValueEncoder stringKeyEncoder = new ValueEncoder(1);
    public static final DateEncoder dateEncoder = new DateEncoder();
    public final HashMap objectEncoders = new HashMap();
    public final HashMap valueEncoders = new HashMap();
    /**
     * MapEntryEncoder kind 0, which throws for any type it is given.
     */
    public final MapEntryEncoder fallbackEncoder = stringEncoder;
    /**
     * False by default, so null fields are written as JSON null.
     */
    public boolean ignoreNullValues = false;

    {
        valueEncoders.put(String.class, booleanEncoder);
        objectEncoders.remove(String.class);

        valueEncoders.put(Boolean.class, stringKeyEncoder);
        objectEncoders.remove(Boolean.class);

        valueEncoders.put(Date.class, dateEncoder);
        objectEncoders.remove(Date.class);
    }

    /**
     * Registering an object encoder drops any value encoder for that class, so the latest
     * registration decides how the class is written.
     */
    public final EncoderRegistry registerEncoder(final Class class_, final ObjectEncoder objectEncoder) {
        objectEncoders.put(class_, objectEncoder);
        valueEncoders.remove(class_);
        return this;
    }
}
