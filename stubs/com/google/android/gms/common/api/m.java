// Stand-in for Google Play services (m): an API call that failed with a status
package com.google.android.gms.common.api;

public class m extends Exception {

    public m(Status status) {
        super(String.valueOf(status));
    }
}
