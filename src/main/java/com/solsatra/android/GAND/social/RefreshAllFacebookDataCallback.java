/*
 * After a Facebook data refresh succeeds, it starts loading playing friends. loadPlayingFriends
 * takes no callback, so the caller gets the same data right after that load starts. Errors are
 * logged and passed on.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class RefreshAllFacebookDataCallback implements ResultCallback {
	
	private ResultCallback callback;
	
	RefreshAllFacebookDataCallback( ResultCallback callback )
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
				DmkOnline.loadPlayingFriends();
				callback.onData( object );
    }

}
