/*
 * Completes a Facebook logout. When the switch back to the anonymous account succeeds, it calls
 * DmkOnline.onAccountReady. A failure is only logged.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class FacebookLogoutCallback implements ResultCallback 
{
	FacebookLogoutCallback( )
	{
	}

	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: Error when switching back to anonymous account" );
    }
	
	public void onData(Object data)
	{
		Log2.log("DMKOnline: Correctly logged out from Facebook and logged with anonymous account again!!");
		DmkOnline.onAccountReady();
	}
	
}
