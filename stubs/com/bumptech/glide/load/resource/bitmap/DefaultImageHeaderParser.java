// Stand-in for Glide's DefaultImageHeaderParser (com.github.bumptech.glide:glide, an AAR): only
// its Reader's end-of-data exception, which the app's copy of the header reader throws.
package com.bumptech.glide.load.resource.bitmap;

import java.io.IOException;

public final class DefaultImageHeaderParser {

    private DefaultImageHeaderParser() {
    }

    /** Reads the bytes of an image header. */
    public interface Reader {

        /** Thrown when the data ends before the header does. */
        final class EndOfFileException extends IOException {
            private static final long serialVersionUID = 1L;

            public EndOfFileException() {
                super("Unexpectedly reached end of a file");
            }
        }
    }
}
