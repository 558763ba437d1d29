/*
 * Open action of the offline dialog shown after a failed Facebook login: it tracks event 31 and
 * finishes the login step without retrying. Closing does nothing.
 */
package com.solsatra.android.GAND.social;

final class FacebookFallbackRetryListener implements com.solsatra.android.GAND.screens.listener.StateListener
{
    private FacebookLoginCallback2 loginCallback;

    FacebookFallbackRetryListener(FacebookLoginCallback2 callback)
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
