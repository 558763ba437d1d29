/*
 * Merges new gift messages into the player's inbox and reports the whole inbox to the optional
 * caller. The reply must be a JSONArray. When OnlineUtils.isEmpty finds it empty, nothing is
 * added, but the caller still receives DmkOnline.userData.messages.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;

import org.json.JSONArray;

class GiftMessagesCallback implements ResultCallback 
{
	private ResultCallback callback;
	
	GiftMessagesCallback(ResultCallback callback)
	{
		this.callback = callback;
	}
	
	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: Customer Care Gift Messages receiving error: "+errorType );
		if( callback != null )
			callback.onStatus( errorType );
    }
	
    public void onData( Object object )
    {
		JSONArray newMessages = (JSONArray) object;
		Log2.log("DMKOnline: Customer Care Gift Messages successfully refreshed. newMessages= "+newMessages );
		if( !OnlineUtils.isEmpty( newMessages ) )
		{
			// The inbox total logged here is counted before addGiftMessages, so it leaves out the
			// new messages.
			Log2.log("DMKOnline: Customer Care Gift "+newMessages.length()+" new messages found. "+DmkOnline.userData.messages.size() +" total messages in Inbox" );
			DmkOnline.addGiftMessages( newMessages );
		}
		if( callback != null )
			callback.onData(DmkOnline.userData.messages);
    }
}
