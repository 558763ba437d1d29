// Stand-in for Google Play services (SignInResponseCallbacks): sign-in callbacks
package com.google.android.gms.signin.internal;

public abstract class SignInResponseCallbacks {
    public abstract void onSignInComplete(SignInResponse response);
}
