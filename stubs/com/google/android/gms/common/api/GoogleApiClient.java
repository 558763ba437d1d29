// Stand-in for Google Play services (GoogleApiClient): connect() signs in the local player of this machine (its own data)
// at once and tells the connection callbacks; disconnect() signs out.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;
        private final ArrayList<Object> apis = new ArrayList<Object>();
        private final ArrayList<Scope> scopes = new ArrayList<Scope>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public Builder addApi(Object api, Object options) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public void connect() {
        // Unlike the library, where Builder.build() throws IllegalArgumentException when no API
        // was added, this stub builds the client and fails only here with INTERNAL_ERROR;
        // otherwise it calls onConnected(null) synchronously, where the library connects
        // asynchronously.
        if (builder.apis.isEmpty()) {
            if (builder.failedListener != null) builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR));
            return;
        }
        connected = true;
        if (builder.callbacks != null) builder.callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** the looper the client's callbacks run on */
    public android.os.Looper getLooper() {
        return android.os.Looper.getMainLooper();
    }
}
