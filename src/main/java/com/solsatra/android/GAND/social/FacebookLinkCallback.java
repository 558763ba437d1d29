/*
 * Handles the result of linking Facebook credentials to the current federation account. Success
 * continues with DmkOnline.linkAccount. Status 409 means the credentials already belong to another
 * account, so conflict resolution takes over. Any other status is replaced with 1011 before it
 * reaches the caller.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class FacebookLinkCallback implements ResultCallback 
{

	private ResultCallback callback;
	private String facebookCredential;
	
	FacebookLinkCallback( ResultCallback callback, String creditial )
	{
		this.callback = callback;
		this.facebookCredential = creditial;
	}
	
	public void onStatus( int errorType )
    {
		if( errorType == 409 )
		{
			Log2.log("DMKOnline: Facebook credentials ["+facebookCredential+"] are part of other user's account. We have a conflict to solve" );
			DmkOnline.resolveFacebookConflict( false, callback );
		}
		else
		{
			callback.onStatus(1011);
		}
    }
	
	public void onData(Object data)
	{
		Log2.log("DMKOnline: Facebook credentials weren't part of the user account in Federation. They were linked successfully" );				
		//The Facebook credentials weren't part of the user account yet. They were linked correctly
		DmkOnline.linkAccount( false, false, true, callback );
	}
	
}
