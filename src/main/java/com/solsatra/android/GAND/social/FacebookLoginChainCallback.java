/*
 * Runs after the federation login with Facebook credentials. On success it imports Facebook
 * friends and hands itself to FacebookProcessCompleteCallback, which reads these fields to finish.
 * Errors go straight to the caller.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class FacebookLoginChainCallback implements ResultCallback 
{

	final ResultCallback callback;
	/**
	 * Checked first when the chain ends: true calls continueWithSync and ignores the other two
	 * flags.
	 */
	final boolean doSync;
	final boolean skipSync;
	final boolean useAlternate;

	FacebookLoginChainCallback(ResultCallback callback, boolean doSync, boolean skipSync, boolean useAlternate)
	{
		this.callback = callback;
		this.doSync = doSync;
		this.skipSync = skipSync;
		this.useAlternate = useAlternate;
	}
	

	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: ERROR when login in Federation with FB credentials. ErrorType: "+errorType );		
		callback.onStatus(errorType);
	}
	
	public void onData(Object data)
	{
            
              DmkOnline.importFacebookFriends(new FacebookProcessCompleteCallback( this ) );
     
	}
	
           
}
