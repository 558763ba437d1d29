/*
 * Holds one currency and price read from a JSON object. The price is stored through
 * GLLib.encodeInt and decoded by readers such as PriceList.
 */
package com.solsatra.gllib.impression;

import com.solsatra.gllib.GLLib;

import org.json.JSONException;
import org.json.JSONObject;

public final class Price 
{    
    String currency;
    int priceValue;
    
    public Price()
    {
    	currency = "";
    	priceValue = 0;    
    	priceValue = GLLib.encodeInt(priceValue);
    }
    
    /**
     * Returns 0 or -2147483646. org.json get throws on a missing key, so an absent field fails, as
     * do prices like "12.5" or below zero; currency may already be set by then.
     */
    public final int parsePrice(JSONObject jsonobject)
    {
        final int CONFIG_PARSER_ERROR = -2147483646;
    	boolean flag = true;

		try {
			Object obj = jsonobject.get("currency");
			if (obj == null)
			{
				flag = false;
			}
			else
			{
				currency = (String) obj;

				obj = jsonobject.get("price");
				if (obj == null)
				{
					flag = false;
				}
				else
				{
					try {
						priceValue = GLLib.encodeInt(Integer.parseInt(String.valueOf(obj)));
					} catch (NumberFormatException e) {
						flag = false;
					}
					if (GLLib.decodeInt(priceValue) < 0) {
						flag = false;
					}
				}
			}
		} catch (JSONException e) {
			GLLib.logException();
			return CONFIG_PARSER_ERROR;
		}

        return flag ? 0 : CONFIG_PARSER_ERROR;
    }
}
