// Stand-in for Google Play services (r): connection callbacks
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface r {
    /** connected */
    void f(Bundle hint);

    /** suspended */
    void kL(int cause);
}
