/*
 * Logs the outcome of saving the player's city under the key playerCurrentCity. Success logs the
 * current federation credential id, failure the error type, and nothing else happens.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;

class SeshatSaveCallback implements ResultCallback {
	
	
	SeshatSaveCallback()
	{

	}
	
	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: ERROR WHEN SAVING CITY DATA IN SESHAT !!"+": ErrorType: "+errorType);

    }
	
	public void onData( Object object )
    {
		Log2.log("DMKOnline: The player's city was stored successfully in Seshat for player ID "+OnlineManager.federationWorker.getCredentialId()+" with key: playerCurrentCity");    		
    }
	
}
