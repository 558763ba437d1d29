/*
 * Handles the result of the federation friend load started by StateLogo.beginFederationWait.
 * Failure clears StateLogo.federationWaiting, so isWaitingForFederation turns false. Success
 * leaves the flag set and chains a standard-profile refresh through LogoBanListener.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.engine.Log2;

final class FederationInitCallback
    implements com.solsatra.callback.ResultCallback
{

    @Override
    public final void onStatus(int i)
    {
        Log2.print("State_Logo: Couldn't initiate Federation correctly");
        StateLogo.federationWaiting = false;
    }

    @Override
    public final void onData(Object obj)
    {
        Log2.print("State_Logo: Init Federation OK, we'll have to wait now to refresh Standard Profile of user (to check Banning)");
        DmkOnline.refreshStandardProfile(new LogoBanListener(this));
    }
}
