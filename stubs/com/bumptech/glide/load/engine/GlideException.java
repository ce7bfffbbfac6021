// Stand-in for Glide's GlideException (com.github.bumptech.glide:glide, an AAR): why a request
// failed.
package com.bumptech.glide.load.engine;

public final class GlideException extends Exception {

    public GlideException(String message, Throwable cause) {
        super(message, cause);
    }
}
