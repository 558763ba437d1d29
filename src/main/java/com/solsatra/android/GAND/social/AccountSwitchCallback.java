/*
 * Continues an account switch after the user answers the conflict prompt. It closes the conflict
 * layer, shows a loading layer, then replaces the federation credentials with the Facebook user id
 * and access token. The old credential id and password, the overwrite choice and this object all
 * go into FbLoginCallback for the next step.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ConflictLayer;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;

class AccountSwitchCallback implements ResultCallback
{
	final ResultCallback callback;
	
	AccountSwitchCallback( ResultCallback callback ) 
	{
		this.callback = callback;
	}
	
	public void onStatus( int status )
	{
				callback.onStatus( status );
		
	}

	public void onData(Object data)
	{
		boolean overwrite;
		
		// A null answer counts as false, so nothing is overwritten.
		if( data == null )
			overwrite = false;
		else
			overwrite = (Boolean) data;
		
		ConflictLayer.close();

		LoadingLayer.show(StringTable.getString(8298));
		
		// Read before setCredentials runs, so these hold the account being left.
		String previousId = OnlineManager.federationWorker.getCredentialId();
		String previousPassword = OnlineManager.federationWorker.getPassword();
		
		Log2.log("DMKOnline: SWITCHING USER ACCOUNT: We're going to SWITCH TO account: "+OnlineManager.facebookWorker.getUserKey());

		OnlineManager.federationWorker.setCredentials( "facebook", OnlineManager.facebookWorker.getUserId(), OnlineManager.facebookWorker.getAccessToken(), 
				new FbLoginCallback( this, overwrite, previousId, previousPassword ) );

	}

}
