// Stand-in for Google Play services (x): the result of an API call, as the decompiled code names it.
package com.google.android.gms.common.api;

public interface x extends Result {
    /** the status */
    Status UF();
}
