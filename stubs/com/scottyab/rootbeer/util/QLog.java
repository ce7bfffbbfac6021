// Stand-in for RootBeer's QLog (com.scottyab:rootbeer-lib, an AAR): the library's log level,
// which the app switches off before its root checks.
package com.scottyab.rootbeer.util;

public final class QLog {

    public static final int NONE = 0;
    public static final int ALL = 5;

    public static int LOGGING_LEVEL = ALL;

    private QLog() {
    }
}
