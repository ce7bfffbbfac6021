// Stands in for the data-encoder library's value encoder: writes one value as a scalar.
package app.encoding;

import java.io.IOException;

public interface ScalarEncoder {
    void encode(Object obj, Object scalarWriter) throws IOException;
}
