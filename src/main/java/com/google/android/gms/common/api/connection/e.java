package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.api.Status;

/**
 * Callback that receives either a failure Status or a result of type R.
 */
public interface e<R>
{

    public abstract void a(Status status);

    public abstract void u(R result);
}
