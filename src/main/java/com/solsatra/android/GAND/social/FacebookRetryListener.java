/*
 * Open action of the dialog shown for login error 2002: it tracks analytics event 31 and finishes
 * the login step through the stored callback. Closing does nothing.
 */
package com.solsatra.android.GAND.social;

final class FacebookRetryListener implements com.solsatra.android.GAND.screens.listener.StateListener
{
    private FacebookLoginCallback2 loginCallback;

    FacebookRetryListener(FacebookLoginCallback2 callback)
    {
        this.loginCallback = callback;
    }

    @Override
    public final void onOpen()
    {
        com.solsatra.android.GAND.balance.Analytics.trackEvent(31);
        this.loginCallback.finishLoginStep();
    }

    @Override
    public final void onClose()
    {

    }
}
