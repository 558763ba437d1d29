// Stand-in for the maker's platform-info library: this Android build has no alternate (carrier
// keypad) code input, so the standard code screen is used.
package com.solsatra.callback.platform;

public final class PlatformInfo {
    private PlatformInfo() {
    }

    public static boolean isAlternateCodeInput() {
        return false;
    }
}
