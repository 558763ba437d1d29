// Stand-in for Google Play services (ApiInstance): an API instance: builds its client
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.connection.ApiClientImpl;
import com.google.android.gms.common.api.connection.ApiKey;
import com.google.android.gms.common.api.connection.SignInClient;

public abstract class ApiInstance<O extends ClientOptions> {
    public final ApiKey<O> apiKey;
    public final int clientId;

    protected ApiInstance(ApiKey<O> apiKey, int clientId) {
        this.apiKey = apiKey;
        this.clientId = clientId;
    }

    public abstract ConnectableClient buildClient(Looper looper, ApiClientImpl<O> owner);

    public abstract SignInClient createSignInClient(Context context, Handler handler);
}
