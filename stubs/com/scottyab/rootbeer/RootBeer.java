// Stand-in for RootBeer (com.scottyab:rootbeer-lib, an AAR): the device checks. Each check looks
// at the device the app runs on (files, system properties, installed packages); on an ordinary
// device, and in tests, none of them finds root.
package com.scottyab.rootbeer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class RootBeer {

    private final Context context;

    public RootBeer(Context context) {
        this.context = context;
    }

    public boolean isRooted() {
        return detectRootManagementApps() || detectPotentiallyDangerousApps() || checkForBinary("su")
                || checkForDangerousProps() || checkForRWPaths() || detectTestKeys() || checkSuExists()
                || checkForRootNative();
    }

    public boolean detectTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    public boolean detectRootManagementApps() {
        return isAnyPackageFromListInstalled(Arrays.asList(Const.knownRootAppsPackages));
    }

    public boolean detectPotentiallyDangerousApps() {
        return isAnyPackageFromListInstalled(Arrays.asList(Const.knownDangerousAppsPackages));
    }

    /** True when a file of this name is in one of the folders that hold binaries. */
    public boolean checkForBinary(String filename) {
        for (String path : Const.suPaths) {
            if (new File(path, filename).exists()) {
                return true;
            }
        }
        return false;
    }

    /** True when ro.debuggable is 1 or ro.secure is 0. */
    public boolean checkForDangerousProps() {
        return "1".equals(systemProperty("ro.debuggable")) || "0".equals(systemProperty("ro.secure"));
    }

    /** True when a system folder that is read-only on a normal device can be written. */
    public boolean checkForRWPaths() {
        for (String path : Const.pathsThatShouldNotBeWritable) {
            File f = new File(path);
            if (f.exists() && f.canWrite()) {
                return true;
            }
        }
        return false;
    }

    /** True when the device's own "which" (in /system/xbin) finds su. */
    public boolean checkSuExists() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            return process.getInputStream().read() != -1;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /** Without the native library there is no native check. */
    public boolean checkForRootNative() {
        return false;
    }

    public boolean isAnyPackageFromListInstalled(List<String> packages) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : packages) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    public void setLogging(boolean logging) {
    }

    private static String systemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
