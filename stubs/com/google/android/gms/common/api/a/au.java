// Stand-in for Google Play services (au): the state of a client connection
package com.google.android.gms.common.api.a;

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

public final class au {
    /** failed connections by client key */
    final Map<com.google.android.gms.common.api.ApiClientKey<?>, ConnectionResult> biO = new ConcurrentHashMap<com.google.android.gms.common.api.ApiClientKey<?>, ConnectionResult>();
    /** clients by key */
    final Map<com.google.android.gms.common.api.ApiClientKey<?>, com.google.android.gms.common.api.ApiClient> biC;
    /** the owner's callbacks */
    final bf biR;
    final ao biQ;
    int Dj;
    final Handler biN;
    public final Lock bhR = new ReentrantLock();
    final Condition biM = bhR.newCondition();
    final com.google.android.gms.common.internal.ClientSettings big;
    final Map<com.google.android.gms.common.api.Api<?>, Boolean> bih;
    final com.google.android.gms.common.GoogleApiAvailabilityLight bhS;
    final com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> bgt;
    final Context mContext;
    /** the current state */
    public volatile at biP;

    public au(Context context, Looper looper, Map<com.google.android.gms.common.api.ApiClientKey<?>, com.google.android.gms.common.api.ApiClient> clients, bf callbacks, com.google.android.gms.common.internal.ClientSettings settings, Map<com.google.android.gms.common.api.Api<?>, Boolean> apiAllowsSignIn, com.google.android.gms.common.GoogleApiAvailabilityLight availability, com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> signInBuilder) {
        this.mContext = context;
        this.biC = clients;
        this.biR = callbacks;
        this.big = settings;
        this.bih = apiAllowsSignIn;
        this.bhS = availability;
        this.bgt = signInBuilder;
        this.biQ = new ao(looper);
        this.biP = new an(this);
        this.biN = new Handler(looper) {
            public void handleMessage(Message msg) {
                if (msg.what == 1) ((com.google.android.gms.common.api.connection.StateBoundTask) msg.obj).run(au.this);
                else if (msg.what == 2) throw (RuntimeException) msg.obj;
            }
        };
    }

    /** the connection goes on: a new connecting state is made */
    final void Vp() {
        bhR.lock();
        try {
            biP = new an(this);
        } finally {
            bhR.unlock();
        }
    }

    /** the connection ended, with the failure (or null) */
    final void i(ConnectionResult result) {
        bhR.lock();
        try {
            biP = new an(this);
            biM.signalAll();
        } finally {
            bhR.unlock();
        }
    }

    /** runs the task on the client's thread while its state is still current */
    final void a(com.google.android.gms.common.api.connection.StateBoundTask task) {
        biN.sendMessage(biN.obtainMessage(1, task));
    }
}
