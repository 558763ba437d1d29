// Stand-in for Google Play services (p): the base type of an API client as the decompiled Play services code names it.
package com.google.android.gms.common.api;

public abstract class p {
    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    /** the looper the client's callbacks run on */
    public android.os.Looper Uy() {
        return android.os.Looper.getMainLooper();
    }
}
