/*
 * Scans the refreshed inbox for "visit" messages and consumes each one. Every visit action
 * triggers a social boost on the current city. The actions are kept in the saved inventory unless
 * an equal entry already exists, and the message is removed. If any visit message was consumed,
 * InfoLayer2 is activated afterwards.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.InfoLayer2;
import com.solsatra.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InboxRefreshCallback implements ResultCallback 
{

	InboxRefreshCallback()
	{
	}
	
	public void onStatus( int errorType )
    {
		Log2.log("DMKOnline: Error found when trying to refresh the messages Inbox of player" );
    }
	
	public void onData( Object object )
    {
		Log2.log("DMKOnline: Inbox refreshed. Checking if any Friend VISIT message received:" );
		boolean newMessagesShown = false;
		for( int i = 0; i < DmkOnline.userData.messages.size(); i++ )
		{
			InboxMessage msg = DmkOnline.userData.messages.elementAt(i);
			Log2.log("DMKOnline: Checking inbox message["+i+"] = "+msg );
			if( msg.hasType("visit"))
			{
				try
				{
					// A malformed body stops at the first bad action. Boosts already triggered
					// stay and no inventory entry is added, but the message is still removed
					// below.
					JSONArray temp = msg.getBodyJson().getJSONArray("visitActions");
					for( int j = 0; j < temp.length(); j++ )
					{
						JSONObject current = temp.getJSONObject(j);
						int buildingCategory = current.getInt("buildingCategory");
						int buildingId = current.getInt("buildingId");
						
						CityManager.getCurrentCity().triggerSocialBoost(buildingCategory, buildingId);
					
					}
					
					SavedInventory si = new SavedInventory( msg.getString("senderName"), msg.senderCredential, temp );
					// indexOf uses SavedInventory's equals, so that method decides what counts as
					// a duplicate before anything is persisted.
					if( DmkOnline.getSavedInventory().items.indexOf(si) == -1 )
					{
						// Add to the saved inventory
						DmkOnline.getSavedInventory().items.addElement(si);
						DmkOnline.persistInventory();
					}
					
				}
				catch (JSONException e) 
				{
					Log2.log("DMKOnline: ERROR when processing VISIT message: "+msg );
					e.printStackTrace();
				}
				DmkOnline.userData.messages.removeElement(msg);
				// The next message moved into this index
				i--;
				newMessagesShown = true;
			}
		}
        if( newMessagesShown )
        {
        	InfoLayer2.getInstance().activateLayer( true );
        }
    }
	
}
