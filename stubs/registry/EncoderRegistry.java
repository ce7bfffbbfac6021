// Stands in for the data-encoder library's registry of object encoders by class.
package registry;

import app.encoding.ObjectEncoder;

public interface EncoderRegistry {
    EncoderRegistry registerEncoder(Class type, ObjectEncoder encoder);
}
