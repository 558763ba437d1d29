/*
 * Continues after a successful Facebook login by starting DmkOnline.loadFacebookData with the same
 * caller callback. On failure the error code reaches the caller unchanged. The callback is used
 * without a null check.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class FacebookLoginCallback implements ResultCallback 
{
	private ResultCallback callback;
	
	FacebookLoginCallback( ResultCallback callback )
	{
		this.callback = callback;
	}

	public void onStatus( int errorType )
    {
		Log2.logTag("Facebook","DMKOnline: Something didn't go well during all Facebook process. Send error to caller in GUI"  );
		callback.onStatus(errorType);
    }
	
	public void onData(Object data)
	{
		Log2.logTag("Facebook", "DMKOnline: Facebook login OK !!. Continue to loadFacebookData()" );
		DmkOnline.loadFacebookData( callback );
	}
	
}
