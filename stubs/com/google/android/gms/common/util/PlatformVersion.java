// Stand-in for Google Play services (PlatformVersion): platform version checks
package com.google.android.gms.common.util;

public final class PlatformVersion {
    private PlatformVersion() {
    }

    /** the platform has ActivityManager.getMyMemoryState (API 16); the stand-in's platform always has */
    public static boolean isAtLeastJellyBean() {
        // Always true here, unlike Google Play services, which checks the device's SDK version.
        return true;
    }
}
