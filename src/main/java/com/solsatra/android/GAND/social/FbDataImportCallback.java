/*
 * After the player's and friends' Facebook data are imported, it starts a social profile refresh
 * through SocialProfileRefreshCallback. That callback reads this object's callback field to report
 * the final result. Import errors go to the same callback if it is set.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class FbDataImportCallback implements ResultCallback 
{

	final ResultCallback callback;
	FbDataImportCallback( ResultCallback callback )
	{
		this.callback = callback;
	}

	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: ERROR when importing data of FB and FB Friends "+errorType );
		if( callback != null )
			callback.onStatus(errorType);
    }
	
	public void onData(Object data)
	{
		Log2.log("DMKOnline: Data of Facebook of player and Friends correctly imported to Osiris: "+data);
		Log2.log("DMKOnline: Refreshing user Social (Osiris) profile now");
		DmkOnline.refreshSocialProfile( new SocialProfileRefreshCallback(this) );
	}
	
}
