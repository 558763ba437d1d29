// Stand-in for Google Play services (GetServerAuthCodeResult): the result of a server auth code request; getCode() is the code.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;

public final class GetServerAuthCodeResult implements Result {
    private final String code;

    GetServerAuthCodeResult(String code) {
        this.code = code;
    }

    public String getCode() { return code; }
}
