/*
 * Writes a long or any object under a FieldDescriptor, each call returning a writer for further
 * writes.
 */
package app.encoding;

import java.io.IOException;

public interface FieldValueWriter {

  FieldValueWriter writeLong(FieldDescriptor fieldDescriptor, long value) throws IOException;

  FieldValueWriter writeObject(FieldDescriptor fieldDescriptor, Object value) throws IOException;
}
