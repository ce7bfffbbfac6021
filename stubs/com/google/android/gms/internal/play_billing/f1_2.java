// Stands in for a Play billing internal under the name the first commit gives it: the UTF-8
// helper that describes an unfinished multi-byte sequence at the end of a byte range. It answers
// -1 for a malformed tail and otherwise the tail's bytes packed into a non-zero state.
package com.google.android.gms.internal.play_billing;

public final class f1_2 {
    private static final int MALFORMED = -1;

    private f1_2() {
    }

    /**
     * bytes[index - 1] is the lead byte; the bytes from index up to limit follow it.
     */
    public static int a(byte[] bytes, int index, int limit) {
        int lead = bytes[index - 1];
        switch (limit - index) {
            case 0:
                return lead > -12 ? MALFORMED : lead;
            case 1: {
                int second = bytes[index];
                return lead > -12 || second > -65 ? MALFORMED : lead ^ (second << 8);
            }
            case 2: {
                int second = bytes[index];
                int third = bytes[index + 1];
                return lead > -12 || second > -65 || third > -65 ? MALFORMED : lead ^ (second << 8) ^ (third << 16);
            }
            default:
                throw new AssertionError();
        }
    }
}
