// Stand-in for Google Play services (SignInResponseCallbacks): sign-in callbacks
package com.google.android.gms.signin.internal;

public abstract class SignInResponseCallbacks {
    /** the sign-in finished */
    public abstract void a(SignInResponse response);
}
