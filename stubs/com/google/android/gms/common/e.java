// Stand-in for Google Play services (e): the availability of the services (singleton)
package com.google.android.gms.common;

public final class e extends g {
    private static final e instance = new e();

    /** get instance */
    public static e Ue() {
        return instance;
    }
}
