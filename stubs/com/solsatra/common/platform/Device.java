// Stand-in for the maker's device-info library: this build only runs on Android.
package com.solsatra.common.platform;

public final class Device {
    private Device() {
    }

    public static boolean isAndroid() {
        return true;
    }
}
