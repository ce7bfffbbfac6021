// Stand-in for RootBeer's lists (com.scottyab:rootbeer-lib, an AAR): the packages and folders its
// checks look for.
package com.scottyab.rootbeer;

/**
 * These lists are shorter than RootBeer's own, so its checks look for fewer packages and paths
 * here.
 */
public final class Const {

    public static final String[] knownRootAppsPackages = {
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.noshufou.android.su",
            "com.thirdparty.superuser",
            "com.yellowes.su",
    };

    public static final String[] knownDangerousAppsPackages = {
            "com.koushikdutta.rommanager",
            "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch",
            "com.ramdroid.appquarantine",
    };

    public static final String[] knownRootCloakingPackages = {
            "com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer",
            "com.saurik.substrate",
    };

    public static final String[] suPaths = {
            "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/",
            "/system/bin/", "/system/bin/.ext/", "/system/sd/xbin/", "/system/xbin/", "/cache/", "/data/", "/dev/",
    };

    public static final String[] pathsThatShouldNotBeWritable = {
            "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc",
    };

    private Const() {
    }
}
