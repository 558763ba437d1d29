/*
 * Receives downloaded conflict data for the named user and passes it, with the overwrite flag and
 * the caller's callback, to DmkOnline.applyConflictData. Any reply that is not a ConflictData,
 * including null, goes to onStatus with code 1404, so the caller sees a failure.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class ConflictDataCallback implements ResultCallback
{
	
	private String userName;
	private boolean overwrite;
	private ResultCallback callback; 
	
	ConflictDataCallback( String userName, boolean overwrite, ResultCallback callback )
	{
		this.userName = userName;
		this.overwrite = overwrite;
		this.callback = callback;
	}
	
	@Override
	public void onData( Object object )
	{
		Log2.logTag("CONFLICTS", "Got the conflict data of " + userName); 
		
		// Give the suitable callback the conflict data.
		if( object instanceof ConflictData )
			DmkOnline.applyConflictData( (ConflictData) object, overwrite, callback );
		else
			onStatus( 1404 );
		

	}

	@Override
	public void onStatus( int error )
	{
		Log2.logTag("CONFLICTS", "Error downloading the conflict data of " + userName + " : " + error); 
		callback.onStatus( error);
	}

}
