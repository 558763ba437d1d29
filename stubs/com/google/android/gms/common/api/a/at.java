// Stand-in for Google Play services (at): a state of a client connection
package com.google.android.gms.common.api.a;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface at {
    /** begin */
    void MJ();

    /** connect */
    void Ve();

    /** disconnect */
    boolean Vf();

    <A extends com.google.android.gms.common.api.BaseClient, T extends d<? extends com.google.android.gms.common.api.ApiResult, A>> T a(T call);

    void a(ConnectionResult result, com.google.android.gms.common.api.Api<?> api, boolean signInAllowed);

    /** connected */
    void f(Bundle hint);

    /** suspended */
    void kL(int cause);
}
