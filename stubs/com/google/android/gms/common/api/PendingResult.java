// Stand-in for Google Play services (PendingResult): the stand-in's results are ready at once, so the callback is told at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setResultCallback(ResultCallback callback) {
        callback.onResult(result);
    }
}
