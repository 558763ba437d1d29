// Stand-in for Google Play services (z): the connected state of a client connection
package com.google.android.gms.common.api.internal;

public class z {
    final au bhO;

    public z(au owner) {
        this.bhO = owner;
    }

    /** suspended */
    public void kL(int cause) {
        bhO.biR.b(cause, false);
    }
}
