/*
 * Callback for the standard-profile refresh started in StateFacebookLogin.onEnter. Failure
 * (onStatus) and success (onData) both log the outcome and resume the owner at checkIapRegion, so
 * the login chain goes on either way.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.engine.Log2;

final class FacebookProfileCallback
    implements com.solsatra.callback.ResultCallback
{

    @Override
    public final void onStatus(int i)
    {
        Log2.print("State_InitialFacebookLogin: Coudn't update Standrd Profile. Continue checking for IAP region");
        owner.checkIapRegion();
    }

    @Override
    public final void onData(Object obj)
    {
        Log2.print("State_InitialFacebookLogin: Standard Profile was correctly updated. Continue checking for IAP region");
        owner.checkIapRegion();
    }

    /**
     * Login state that the refresh result returns to; set once by the constructor.
     */
    private StateFacebookLogin owner;

    FacebookProfileCallback(StateFacebookLogin statefacebooklogin)
    {
        owner = statefacebooklogin;
    }
}
