/*
 * Dialog listener whose open action only tracks analytics event 31; its constructor ignores the
 * listener argument, and closing does nothing.
 */
package com.solsatra.android.GAND.social;

final class FacebookFallbackDismissal implements com.solsatra.android.GAND.screens.listener.StateListener
{
    FacebookFallbackDismissal(FacebookFallbackListener listener)
    {

    }

    @Override
    public final void onOpen()
    {
        com.solsatra.android.GAND.balance.Analytics.trackEvent(31);
    }

    @Override
    public final void onClose()
    {

    }
}
