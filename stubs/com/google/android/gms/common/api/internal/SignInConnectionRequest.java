// Stand-in for Google Play services (SignInConnectionRequest): a sign-in connection request
package com.google.android.gms.common.api.internal;

public interface SignInConnectionRequest {
}
