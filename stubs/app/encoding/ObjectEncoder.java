// Stands in for the data-encoder library's object encoder: writes the fields of an object into an
// encoder context.
package app.encoding;

import java.io.IOException;

public interface ObjectEncoder {
    void encode(Object obj, Object objectEncoderContext) throws IOException;
}
