/*
 * Listener for the dialog shown after a failed Facebook login while the device still reported
 * being online. Opening tracks event 31 and checks the connection again. If the connection is
 * gone, it shows the offline dialog and tracks event 33. If the connection is still there, it
 * starts a new Facebook login whose result goes to retryCallback. Closing tracks event 29 and
 * calls finishLoginStep on loginCallback, so the flow moves on without a retry.
 */
package com.solsatra.android.GAND.social;

final class FacebookFallbackListener implements com.solsatra.android.GAND.screens.listener.StateListener
{
    private FacebookLoginCallback2 loginCallback;
    private FacebookLoginCallback2 retryCallback;

    FacebookFallbackListener(FacebookLoginCallback2 loginCallback, FacebookLoginCallback2 retryCallback)
    {
        this.loginCallback = loginCallback;
        this.retryCallback = retryCallback;
    }

    @Override
    public final void onOpen()
    {
        com.solsatra.android.GAND.balance.Analytics.trackEvent(31);
        if (!DmkOnline.isOnline())
        {
            com.solsatra.android.GAND.balance.Analytics.trackEvent(33);
            com.solsatra.android.GAND.screens.ScreenManager.showDialog(com.solsatra.android.GAND.balance.StringTable.get(8300), com.solsatra.android.GAND.balance.StringTable.get(8301), null, new FacebookFallbackDismissal(this), new SaveConflictDismissal(this));
        }
        else
        {
            DmkOnline.loginToFacebook(this.retryCallback);
        }
    }

    @Override
    public final void onClose()
    {
        com.solsatra.android.GAND.balance.Analytics.trackEvent(29);
        this.loginCallback.finishLoginStep();
    }
}
