package com.solsatra.android.wrapper;

import java.io.File;

/**
 * Device checks and clocks the game reads through the MIDlet.
 */
public final class NativeUtils {
    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
        "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
    };

    private NativeUtils() {
    }

    /** True when an su binary is present. */
    public static boolean CheckRoot() {
        // Stops at the first path that exists; a path the app cannot see counts as absent.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Seconds since the epoch. */
    public static long getClock() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000L;
    }

    public static long getClockMillis() {
        return System.currentTimeMillis();
    }

    /**
     * nanoTime has no fixed origin; only differences between two readings mean anything.
     */
    public static long getClockNano() {
        return System.nanoTime();
    }
}
