// Stand-in for Google Play services (SignInApiClient): a sign-in client
package com.google.android.gms.signin;

public interface SignInApiClient extends com.google.android.gms.common.api.ApiClient {
    /** connect */
    void MJ();

    /** revoke the access */
    void Yn();

    /** save the account as the default */
    void a(com.google.android.gms.common.internal.AccountHandle account, boolean saveDefault);

    /** sign in, answering the callbacks */
    void a(com.google.android.gms.signin.internal.SignInResponseCallbacks callbacks);
}
