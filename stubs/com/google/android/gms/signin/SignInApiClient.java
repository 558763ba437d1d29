// Stand-in for Google Play services (SignInApiClient): a sign-in client
package com.google.android.gms.signin;

public interface SignInApiClient extends com.google.android.gms.common.api.ApiClient {
    void connect();

    /** forget the account saved for this session (revokes the sign-in) */
    void clearAccountFromSessionStore();

    void saveDefaultAccount(com.google.android.gms.common.internal.AccountHandle account, boolean fromCrossClientAuth);

    /** sign in, answering the callbacks */
    void signIn(com.google.android.gms.signin.internal.SignInResponseCallbacks callbacks);
}
