/*
 * Handles the reply to a visit message sent to a friend. Both outcomes clear the friend's pending
 * callback. Only success also clears the friend's visit records, so they remain after a failure.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class VisitMessageSentCallback implements ResultCallback 
{
	private Friend friend;
	
	VisitMessageSentCallback(Friend friend)
	{
		this.friend = friend;
	}
	
	public void onStatus( int errorType )
    {
		Log2.log("SendVisitMessageCallback: Successfully sent Visit message to user: "+friend.getName() );
		friend.callback = null;
    }
	
	public void onData( Object object )
    {
		Log2.log("SendVisitMessageCallback: Successfully sent Visit message to user: "+friend.getName() );
		friend.callback = null;
		friend.visitRecords.clear();
    }
	

}
