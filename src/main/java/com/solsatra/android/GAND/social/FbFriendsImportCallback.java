/*
 * Finishes a friends import tracked by importId. Both outcomes first pass the id to
 * DmkOnline.setRequestTimeout. Success also clears DmkOnline.importPending and refreshes social
 * data with argument 3. Errors go to the caller.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class FbFriendsImportCallback implements ResultCallback 
{

	private ResultCallback callback;
	private int importId;
	FbFriendsImportCallback( int importId, ResultCallback callback )
	{
		this.importId = importId;
		this.callback = callback;
	}

	public void onStatus( int errorType )
    {
		DmkOnline.setRequestTimeout(importId);
		Log2.log("DMKOnline: ERROR when importing data of FB Friends "+errorType );
		callback.onStatus(errorType);
    }
	
	public void onData(Object data)
	{
		DmkOnline.setRequestTimeout(importId);
		DmkOnline.importPending = false;
		DmkOnline.refreshSocialData( 3, callback );		
		
	}
	
}
