/*
 * Builds one Price per JSON object and lets callers read its currency and decoded amount.
 */
package com.solsatra.gllib.impression;

import com.solsatra.gllib.GLLib;

import java.util.Vector;

import org.json.JSONObject;

//Contains PackManager prices
public final class PriceList
{
	//Constructor
    public PriceList()
    {
        prices = new Vector();
    }
    
    /**
     * Clears earlier prices first. Every object adds a Price even when parsePrice fails, and the
     * call always returns 0.
     */
    public final int setPrices(JSONObject priceObjects[])
    {
		prices.removeAllElements();
		for(int i = 0; i < priceObjects.length; i++)
		{
			Price price = new Price();
			price.parsePrice(priceObjects[i]);
			prices.addElement(price);
		}
			
        return 0;
    }
    
    public final String getCurrency(int i)
    {
		return prices.size() > 0 ? ((Price)prices.elementAt(0)).currency : null;
    }
    
    /**
     * An empty list gives 0.0, just as getCurrency gives null.
     */
    public final double getPrice(int i)
    {
        return prices.size() > 0 ? GLLib.decodeInt(((Price)prices.elementAt(0)).priceValue) : 0.0D;
    }
    
    public Vector prices;

    public final double getAmount(int i) { return getPrice(i); }
}
