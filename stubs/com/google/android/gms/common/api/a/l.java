// Stand-in for Google Play services (l): the session of a client connecting in the API manager
package com.google.android.gms.common.api.a;

import com.google.android.gms.common.api.connection.NamedApiKey;
import com.google.android.gms.common.api.connection.GoogleApiManager;

import java.util.Collections;

public final class l {
    /** authorized */
    public boolean bhC;
    /** the client */
    public final com.google.android.gms.common.api.ApiClient bho;
    /** the manager */
    public final GoogleApiManager bhy;
    /** the API key */
    public final NamedApiKey<?> s;

    public l(GoogleApiManager manager, com.google.android.gms.common.api.ApiClient client, NamedApiKey<?> key) {
        this.bhy = manager;
        this.bho = client;
        this.s = key;
    }

    /** hand the account over once authorized */
    public final void UW() {
        if (bhC) bho.a(null, Collections.<com.google.android.gms.common.api.Scope>emptySet());
    }
}
