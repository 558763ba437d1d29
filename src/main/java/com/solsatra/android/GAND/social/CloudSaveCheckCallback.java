/*
 * Handles the end of the cloud save load and progress check. Errors are only logged.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class CloudSaveCheckCallback implements ResultCallback 
{

	CloudSaveCheckCallback( )
	{
	}
	
	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: ERROR when loading cloud savegame and comparing with local progress");
    }
	
	public void onData( Object object )
    {
		Log2.log("DMKOnline: The load of the cloud was OK and progress conflicts have been checked");
		// This is a reference comparison, so only the exact DmkOnline.neverSaved object triggers
		// the CODE_RETRY action.
		if( object == DmkOnline.neverSaved)
		{
			Log2.log("DMKOnline: This player never saved to cloud yet, do it now !! ");
			DmkOnline.handleAction( ActionCodes.CODE_RETRY );
		}
		
    }
	
}
