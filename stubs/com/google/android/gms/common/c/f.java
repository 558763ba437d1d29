// Stand-in for Google Play services (f): platform version checks
package com.google.android.gms.common.c;

public final class f {
    private f() {
    }

    /** the platform is recent enough */
    public static boolean Wr() {
        // Always true in this stub, whatever the platform version.
        return true;
    }
}
