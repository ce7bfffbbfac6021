// Stands in for the core-compat library's reflective handles for recreating an activity on old
// platform versions. The platform's internal methods are not looked up here, so every handle is
// missing and activities are recreated the plain way.
package compat;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RecreateReflection {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Method relaunchMethod;
    public static Method stopMethod;
    public static Method stopMethodAlt;
    public static Field tokenField;
    public static Field threadField;

    private RecreateReflection() {
    }
}
