/*
 * Scalar encoder that writes one bare value: kind 0 casts the object to String and writes it, and
 * any other kind casts it to Boolean and writes it with writeBoolean.
 */
package data.json;

import app.encoding.ScalarEncoder;
import app.encoding.ScalarWriter;

import java.io.IOException;

public final class ValueEncoder implements ScalarEncoder {
    public final int kind;

    @Override
    public final void encode(final Object obj, final Object scalarWriter) throws IOException {
        switch (kind) {
            case 0: {
                final String str = (String) obj;
                ((ScalarWriter) scalarWriter).writeString(str);
                return;
            }
            default: {
                // A non-Boolean object throws ClassCastException here.
                final Boolean bool = (Boolean) obj;
                ((ScalarWriter) scalarWriter).writeBoolean(bool);
                return;
            }
        }
    }

    public ValueEncoder(final int kind) {
        this.kind = kind;
    }
}
