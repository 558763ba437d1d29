/*
 * Second step after FbDataImportCallback: it reports the social profile refresh to the parent's
 * callback. On success a fixed message replaces the refresh data. If the parent's callback is
 * null, both outcomes are only logged.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class SocialProfileRefreshCallback implements ResultCallback 
{

	private FbDataImportCallback parent;
	SocialProfileRefreshCallback( FbDataImportCallback parent )
	{
		this.parent = parent;
	}

	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: ERROR when Refreshing Social Profile of user "+errorType );
		if( parent.callback != null )
			parent.callback.onStatus(errorType);
    }
	
	public void onData(Object data)
	{
		Log2.log("DMKOnline: User Profile refreshed correctly from Osiris ");
		if( parent.callback != null )
			parent.callback.onData("All Facebook data imported correctly to Osiris");
	}
	
}
