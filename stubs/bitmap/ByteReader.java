// Stands in for the image loader's reader of image header bytes.
package bitmap;

import java.io.IOException;

public interface ByteReader {
    short readShort() throws IOException;

    int readUnsignedShort() throws IOException;

    long skip(long count) throws IOException;
}
