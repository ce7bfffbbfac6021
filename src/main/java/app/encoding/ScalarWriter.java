/*
 * Writes a bare string or boolean, each call returning a writer for further writes.
 */
package app.encoding;

import java.io.IOException;

public interface ScalarWriter {

  ScalarWriter writeString(String value) throws IOException;

  ScalarWriter writeBoolean(boolean value) throws IOException;
}
