// Stand-in for the Android support library (f): a call addressed to an API
package android.support.v4.a;

public final class f {
    /** the call */
    public final com.google.android.gms.common.api.internal.QueuedApiCall fI;
    /** the sign-out count */
    public final int fJ;
    /** the API */
    public final com.google.android.gms.common.api.o<?> fK;

    public f(com.google.android.gms.common.api.internal.QueuedApiCall call, int signOutCount, com.google.android.gms.common.api.o<?> api) {
        this.fI = call;
        this.fJ = signOutCount;
        this.fK = api;
    }
}
