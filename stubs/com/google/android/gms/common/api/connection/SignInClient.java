// Stand-in for Google Play services (SignInClient): the sign-in client of an API
package com.google.android.gms.common.api.connection;

public abstract class SignInClient {
    public abstract void connect(SignInCallbacks callbacks);

    public abstract void disconnect();
}
