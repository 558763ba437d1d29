/*
 * Parses one store offer from JSON: a quantity, a replacement quantity, a category list and an
 * optional list of billing entries held in a SocialService that hands out PackManager objects.
 * Quantities are kept GLLib-encoded and decoded by the getters, and replacedQuantity defaults to
 * an encoded -1. hasSinglePrice compares the two price lists of one billing entry.
 */
package com.solsatra.gllib.impression;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.social.SocialService;
import com.solsatra.gllib.stream.PackManager;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreOffer
{
	//Contructor 
    public StoreOffer()
    {
        categories = new Vector();
        quantity = 0;    
        categoryCount = 0;
        billingList = new SocialService();
        replacedQuantity = GLLib.encodeInt(-1);
    }
    
    //Parse offer
    public final int parseOffer(JSONObject jsonobject)
    {
		final int CONFIG_PARSER_ERROR = -2147483646;

        // "item" must be present as a string, but its value is not kept; "quantity" must be an
        // int.
        try 
    	{
	        jsonobject.getString("item");
	        quantity = jsonobject.getInt("quantity");
	        quantity = GLLib.encodeInt(quantity);
    	}
        catch(JSONException e) 
    	{
    		return CONFIG_PARSER_ERROR;
    	}

        // get throws when "replaced_quantity" is absent, so that key is required. An explicit JSON
        // null keeps the default -1.
        try
        {
	        Object obj = jsonobject.get("replaced_quantity");
	        if(obj != JSONObject.NULL) 
	        {
	        	replacedQuantity = jsonobject.getInt("replaced_quantity");
	        	replacedQuantity = GLLib.encodeInt(replacedQuantity);
	        }
        }
        catch(Exception e)
        {
    		return CONFIG_PARSER_ERROR;
        }

        // Categories are appended, not cleared, so elements read before a bad entry stay.
        // categoryCount takes the array length even then.
        try
        {
	        JSONArray jsonarray = jsonobject.getJSONArray("category");
	        categoryCount = jsonarray.length();
	        for(int l = 0; l < categoryCount; l++)
	            categories.addElement(jsonarray.getString(l));
        }
        catch(JSONException e)
        {
        	// a missing or broken category list is ignored
        }

		// When "billing_methods" is present, JSON errors are swallowed and the result is judged
		// only by the entry count, so a list that leaves no entries fails.
		if(jsonobject.has("billing_methods")) 
		{
			try 
			{
				JSONArray jsonarray = jsonobject.getJSONArray("billing_methods");
				JSONObject billingObjects[] = new JSONObject[jsonarray.length()];
				for(int i1 = 0; i1 < jsonarray.length(); i1++)
					billingObjects[i1] = jsonarray.getJSONObject(i1);				
				
				billingList.setFriends(billingObjects);
			}
			catch(JSONException e) 
			{
			}     
	        
			if(billingList.getFriendCount() <= 0)
				return CONFIG_PARSER_ERROR;
		}

        return 0;
    }
    
	public final double getQuantity()
	{
		return GLLib.decodeInt(quantity);
	}
	
	public final double getReplacedQuantity()
	{
		return GLLib.decodeInt(replacedQuantity);
	}
	
	public final String getCategory(int i)
	{
		return (String)categories.elementAt(0);
	}

	// Names the shop uses: the key is the offer's category string, the status its quantity, the
	// offer its billing entry.
	public final String getKey(int i) { return getCategory(i); }

	public final double getStatus() { return getQuantity(); }

	public final PackManager getOffer(int i) { return getBilling(i); }

	//Returns surface billing list
	public final PackManager getBilling(int i)
	{
		return billingList.getFriend(0);
	}
		
	/**
	 * True only when both lists hold exactly one price in the same currency. The size checks run
	 * first, so getCurrency is never reached on an empty list.
	 */
	public static boolean hasSinglePrice(PackManager surface) {
		if ((surface.getPriceList().prices.size() == 1) && (surface.getReplacedPriceList().prices.size() == 1) && (surface.getPriceList().getCurrency(0).equals(surface.getReplacedPriceList().getCurrency(0))))
			return true;
		return false;
	}

    private int categoryCount;
    private SocialService billingList;
    private int quantity;
    private int replacedQuantity;
    private Vector categories;
}
