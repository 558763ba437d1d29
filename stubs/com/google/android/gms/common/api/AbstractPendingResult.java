// Stand-in for Google Play services (AbstractPendingResult): a pending result
package com.google.android.gms.common.api;

public abstract class AbstractPendingResult<R extends ApiResult> {
    /** is canceled */
    public abstract boolean isCanceled();

    /** the pending call's id */
    public abstract Integer getCallId();

    /** set the result callback */
    public abstract void setResultCallback(ResultCallback<? super R> callback);

    public abstract void cancel();
}
