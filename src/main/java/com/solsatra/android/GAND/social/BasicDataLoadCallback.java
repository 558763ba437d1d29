/*
 * Bridges the first stage of the Facebook load. When basic user data is ready, it passes the
 * wrapped callback on to DmkOnline.continueFacebookLoad. On failure it gives the error code
 * straight to that callback, which neither path checks for null.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;

class BasicDataLoadCallback implements ResultCallback {
	
	private ResultCallback callback;
	
	BasicDataLoadCallback( ResultCallback callback )
	{
		this.callback = callback;
	}
	
	

	
	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: COULDNT LOAD THE BASIC DATA");
		callback.onStatus( errorType );
    }
	
	public void onData( Object object )
    {
		Log2.log("DMKOnline: FACEBOOK BASIC DATA IS READY. (NOT YET COMPLETED) "+"UserId: "+OnlineManager.facebookWorker.getUserId()+" UserName: "+OnlineManager.facebookWorker.getUserName());
				DmkOnline.continueFacebookLoad(callback);
    }
	
}
