// Stand-in for Google Play services (SignInOptions): sign-in options
package com.google.android.gms.signin;

public final class SignInOptions {
}
