// Stand-in for Google Play services (ClientConnection): the state of a client connection
package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ClientConnection {
    /** failed connections by client key */
    final Map<com.google.android.gms.common.api.ApiClientKey<?>, ConnectionResult> connectionResults = new ConcurrentHashMap<com.google.android.gms.common.api.ApiClientKey<?>, ConnectionResult>();
    /** clients by key */
    final Map<com.google.android.gms.common.api.ApiClientKey<?>, com.google.android.gms.common.api.ApiClient> clients;
    /** the owner's callbacks */
    final ConnectionCallbacksReceiver callbacks;
    final ClientFacade facade;
    int failurePriority;
    final Handler handler;
    public final Lock mLock = new ReentrantLock();
    final Condition stateChanged = mLock.newCondition();
    final com.google.android.gms.common.internal.ClientSettings clientSettings;
    final Map<com.google.android.gms.common.api.Api<?>, Boolean> apiAllowsSignIn;
    final com.google.android.gms.common.GoogleApiAvailabilityLight availability;
    final com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> signInClientBuilder;
    final Context mContext;
    /** the current state */
    public volatile ConnectionState state;

    public ClientConnection(Context context, Looper looper, Map<com.google.android.gms.common.api.ApiClientKey<?>, com.google.android.gms.common.api.ApiClient> clients, ConnectionCallbacksReceiver callbacks, com.google.android.gms.common.internal.ClientSettings settings, Map<com.google.android.gms.common.api.Api<?>, Boolean> apiAllowsSignIn, com.google.android.gms.common.GoogleApiAvailabilityLight availability, com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> signInBuilder) {
        this.mContext = context;
        this.clients = clients;
        this.callbacks = callbacks;
        this.clientSettings = settings;
        this.apiAllowsSignIn = apiAllowsSignIn;
        this.availability = availability;
        this.signInClientBuilder = signInBuilder;
        this.facade = new ClientFacade(looper);
        this.state = new DisconnectedState(this);
        this.handler = new Handler(looper) {
            public void handleMessage(Message msg) {
                if (msg.what == 1) ((com.google.android.gms.common.api.connection.StateBoundTask) msg.obj).run(ClientConnection.this);
                else if (msg.what == 2) throw (RuntimeException) msg.obj;
            }
        };
    }

    /** the connection goes on: a new connecting state is made */
    final void onConnectionSucceeded() {
        mLock.lock();
        try {
            state = new DisconnectedState(this);
        } finally {
            mLock.unlock();
        }
    }

    /** the connection ended, with the failure (or null) */
    final void onConnectionEnded(ConnectionResult result) {
        mLock.lock();
        try {
            state = new DisconnectedState(this);
            stateChanged.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    /** runs the task on the client's thread while its state is still current */
    final void post(com.google.android.gms.common.api.connection.StateBoundTask task) {
        handler.sendMessage(handler.obtainMessage(1, task));
    }
}
