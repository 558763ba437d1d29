/*
 * Logs a failed Facebook data refresh and passes the error code to the wrapped callback, which is
 * not null-checked. A successful refresh takes no further action and calls nothing.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class RefreshFacebookDataCallback implements ResultCallback {
	
	private ResultCallback callback;
	
	RefreshFacebookDataCallback( ResultCallback callback )
	{
		this.callback = callback;
	}
	
	
	public void onStatus( int errorType )
    {
					Log2.log("DMKOnline: refreshAllFacebookData => ERROR WHEN REFRESHING FACEBOOK DATA");
		    		callback.onStatus( errorType );
    }
	
	public void onData( Object object )
    {

    }

}
