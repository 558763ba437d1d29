/*
 * Receives the result of an account-info update. Success stores the returned JSON object in
 * DmkOnline.accountInfo, copies its "account" string into the account name and marks the account
 * loaded. Failure is logged. The optional wrapped callback then gets the same result.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

import org.json.JSONObject;

class AccountInfoUpdateCallback implements ResultCallback 
{
	private ResultCallback callback;
	
	AccountInfoUpdateCallback(ResultCallback callback)
	{
		this.callback = callback;
	}
	
	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: ERROR when trying to update the Account Info of user. ErrorType: "+errorType);
		if( callback != null )
			callback.onStatus(errorType);
    }
	
	public void onData( Object object )
    {
		DmkOnline.accountInfo = (JSONObject) object;
		try
		{
			// A missing "account" key only prints a stack trace, so accountInfo stays set and the
			// account is still marked loaded.
			DmkOnline.setAccountName( DmkOnline.accountInfo.getString( "account" ) );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Log2.log("DMKOnline: Account Info of current user successfully updated to: "+DmkOnline.accountInfo);
		DmkOnline.setAccountLoaded(true);
		if( callback != null )
			callback.onData(object);
    }
}
