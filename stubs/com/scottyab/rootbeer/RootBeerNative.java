// Stand-in for RootBeer's native part (com.scottyab:rootbeer-lib, an AAR): the native library is
// not there, so it was never loaded and its methods cannot be called.
package com.scottyab.rootbeer;

public class RootBeerNative {

    public static boolean wasNativeLibraryLoaded() {
        return false;
    }

    /** The native method; without the library it throws UnsatisfiedLinkError. */
    public void setLogDebugMessages(boolean logDebugMessages) {
        throw new UnsatisfiedLinkError("No native library for RootBeerNative");
    }
}
