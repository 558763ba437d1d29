// Stand-in for Google Play services (d): sign-in options
package com.google.android.gms.signin;

public final class d {
}
