// Stand-in for Google Play services (t): a sign-in connection request
package com.google.android.gms.common.api.internal;

public interface t {
}
