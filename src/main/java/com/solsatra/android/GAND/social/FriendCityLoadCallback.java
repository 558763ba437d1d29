/*
 * Turns a friend's saved city, received as a string, into a CityManager and delivers it to the
 * caller. Status 404 gets an extra log line because it usually means the friend never saved a
 * city, but the caller still receives the code.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;
import com.solsatra.gllib.GLLib;

class FriendCityLoadCallback implements ResultCallback 
{
	private ResultCallback callback; 
	private String credential;
	
	FriendCityLoadCallback(String credential, ResultCallback callback)
	{
		this.credential = credential;
		this.callback = callback;
	}
	
	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: ERROR when trying to load city of friend with credential "+credential+". ErrorType: "+errorType);
		if( errorType == 404 )
		{
			Log2.log("DMKOnline: Error 404 => Probably your friend has never saved the city yet");
		}
		callback.onStatus( errorType );
    }
	
	public void onData( Object object )
    {
    	try
		{
    		// The cast, the decoding and the caller's own onData all sit inside this try. An
    		// exception from any of them is printed and ends in onStatus(0), even if the caller
    		// already received the city.
    		CityManager city = CityManager.fromBytes( 0, GLLib.stringToBytes( (String)object), false );
    		Log2.log("DMKOnline: City of friend with credential "+credential+" was loaded with success!!"+" : City Number of buildings "+city.countPlaced() );
    		callback.onData( city );
		}
    	catch( Exception e )
		{
    		Log2.log("DMKOnline: Error when deserializing the friend's city received from Seshat:");
    		e.printStackTrace();
    		callback.onStatus( 0 );
		}
    }
	
}
