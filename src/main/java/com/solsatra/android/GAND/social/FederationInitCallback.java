/*
 * Waits for the federation service to initialise before the Facebook login. Both outcomes first
 * close the loading layer. Success then starts DmkOnline.startFacebookLogin with the caller's
 * callback. Failure stops the process and hands the error code to the caller.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.callback.ResultCallback;

class FederationInitCallback implements ResultCallback {
	
	private ResultCallback callback;
	
	FederationInitCallback( ResultCallback callback )
	{
		this.callback = callback;
	}
	
	public void onStatus( int errorType )
    {
		LoadingLayer.close();
		Log2.log("DMKOnline:startFacebookLoginProcess(). ERROR trying to init Federation. Process cannot continue. "+" Error code: "+errorType);
		callback.onStatus(errorType);
		
    }
	
	public void onData( Object object )
    {
		LoadingLayer.close();
		Log2.log("DMKOnline:startFacebookLoginProcess(). Federation Initialized successfully. Continue with FB Login process ");
		DmkOnline.startFacebookLogin( callback );
    }

}
