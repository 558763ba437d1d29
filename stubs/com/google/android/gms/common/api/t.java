// Stand-in for Google Play services (t): a pending result
package com.google.android.gms.common.api;

public abstract class t<R extends ApiResult> {
    /** is canceled */
    public abstract boolean UB();

    /** the pending call's id */
    public abstract Integer UC();

    /** set the result callback */
    public abstract void a(ResultCallback<? super R> callback);

    public abstract void cancel();
}
