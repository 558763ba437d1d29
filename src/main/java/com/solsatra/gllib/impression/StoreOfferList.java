/*
 * Parses the "prices" array of the offline store JSON into StoreOffer objects and exposes them by
 * index under two sets of names.
 */
package com.solsatra.gllib.impression;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreOfferList
{	
    public StoreOfferList()
    {
		offers = new Vector();
    }
    
	//Write items to offers vector
    public final int parseOffers(JSONObject jsonobject)
    {
    	final int CONFIG_PARSER_ERROR = -2147483646;
		int BUFFER_PARSED = 0;
		offers.removeAllElements ();
		
    	if( jsonobject.has("prices") == true )
    	{
  	    	try {
	    		JSONArray jsonarray = jsonobject.getJSONArray("prices");
	    		for(int i1 = 0; i1 < jsonarray.length(); i1++)
	    		{
	    			StoreOffer storeoffer = new StoreOffer();
	    			storeoffer.parseOffer(jsonarray.getJSONObject(i1));
	    			offers.addElement(storeoffer);
	    		}
    		}
    		catch(JSONException e) 
	    	{
	    		return CONFIG_PARSER_ERROR;
	    	}
    		
    		return BUFFER_PARSED;
   		}
    	
   		return CONFIG_PARSER_ERROR;
    }
		
	public final int getOfferCount()
	{
		return offers.size();
	}
	
	public final StoreOffer getOffer(int i)
	{
		return (StoreOffer)offers.elementAt(i);
	}
    
    private Vector offers;

	// Names the shop uses.
	public final int getItemCount() { return getOfferCount(); }

	public final StoreOffer getItem(int i) { return getOffer(i); }
}
