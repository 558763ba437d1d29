// Stand-in for Google Play services (games.d): the result of a server auth code request; Wy() is the code.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;

public final class d implements Result {
    private final String code;

    d(String code) {
        this.code = code;
    }

    public String Wy() { return code; }
}
