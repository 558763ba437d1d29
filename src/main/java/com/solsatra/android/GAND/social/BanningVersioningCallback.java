/*
 * Shows the banning dialog once the message text request completes, then clears the stored banning
 * state. A failed request counts as an empty reply, so the dialog still appears with Banning's
 * default message.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class BanningVersioningCallback implements ResultCallback {

	@Override
	public void onStatus(int status) {
		onData(null);
	}

	@Override
	public void onData(Object data) {
		
		Log2.logTag("BanningAndVersioning", "Got the text to show: " + data);
		
		String text = "";
		if(data == null)
		{
			text = Banning.getBanningMessage();
			Banning.showDialog(text, Banning.getBanningTitle(), Banning.getLocalizedKey() , Banning.getOnDismiss(),false, true );
		}
		else
		{
			text = (String)data;
			Banning.showDialog(text, Banning.getBanningTitle(), Banning.getLocalizedKey(), Banning.getOnDismiss(),false, true );
		}
		
		
		//We dont need the banning info anymore
		Banning.clearBanningState();
		
	}

}
