/*
 * Abstract ResultCallback that forwards every status code to the wrapped callback, leaving data
 * handling to subclasses.
 */
package com.solsatra.callback;

public abstract class CallbackWrapper implements ResultCallback
{
    private ResultCallback callback;

    public CallbackWrapper(ResultCallback callback)
    {
        super();
        this.callback = callback;
    }

    @Override
    public final void onStatus(int status)
    {
        this.callback.onStatus(status);
    }
}
