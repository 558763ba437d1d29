/*
 * Plain interface with no default methods; implementers must define both the failure handler and
 * the success handler.
 */
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.Status;

/**
 * Callback that receives either a failure Status or a result of type R.
 */
public interface ResultOrStatusCallback<R>
{

    public abstract void onFailure(Status status);

    public abstract void onResult(R result);
}
