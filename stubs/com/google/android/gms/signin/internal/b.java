// Stand-in for Google Play services (b): sign-in callbacks
package com.google.android.gms.signin.internal;

public abstract class b {
    /** the sign-in finished */
    public abstract void a(SignInResponse response);
}
