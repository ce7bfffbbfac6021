// Stands in for a Play billing internal under the name the first commit gives it: the helper that
// logs for the billing client and reads the response code and debug message out of a billing
// service bundle.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

public final class h_2 {

    private h_2() {
    }

    /** Logs a warning under tag. */
    public static void f(String tag, String message) {
        Log.w(tag, message);
    }

    /** Logs a warning with its cause under tag. */
    public static void g(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    /**
     * The bundle's RESPONSE_CODE: 6 (error) without a bundle or for a value that is no int, 0 (OK)
     * when the key is missing.
     */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            f(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        f(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    /** The bundle's DEBUG_MESSAGE, or "" when there is none. */
    public static String c(Bundle bundle, String tag) {
        if (bundle == null) {
            return "";
        }
        Object message = bundle.get("DEBUG_MESSAGE");
        return message instanceof String ? (String) message : "";
    }

    /** The library's name of a billing response code, e.g. 3 gives "BILLING_UNAVAILABLE". */
    public static String d(int responseCode) {
        switch (responseCode) {
            case -3: return "SERVICE_TIMEOUT";
            case -2: return "FEATURE_NOT_SUPPORTED";
            case -1: return "SERVICE_DISCONNECTED";
            case 0: return "OK";
            case 1: return "USER_CANCELED";
            case 2: return "SERVICE_UNAVAILABLE";
            case 3: return "BILLING_UNAVAILABLE";
            case 4: return "ITEM_UNAVAILABLE";
            case 5: return "DEVELOPER_ERROR";
            case 6: return "ERROR";
            case 7: return "ITEM_ALREADY_OWNED";
            case 8: return "ITEM_NOT_OWNED";
            case 12: return "NETWORK_ERROR";
            default: return "RESULT_UNKNOWN";
        }
    }
}
