/*
 * Stores a promotion's end date and description, read from a "promotion" object in the JSON.
 */
package com.solsatra.gllib.impression;

import org.json.JSONException;
import org.json.JSONObject;

//Promotion class contains the promotion end date and description
public final class Promotion
{
	//Constructor
    public Promotion()
    {
    }
    
    /**
     * A missing "promotion" object gives -2147479542, and a missing field or a JSON error gives
     * -2147483646. endDate may already be set when description fails.
     */
    public final int parsePromotion(JSONObject jsonobject)
    {
        final int CONFIG_PARSER_ERROR = -2147483646;
		if(!jsonobject.has("promotion"))
			return -2147479542;
		    	try 
		    	{
		    		JSONObject promotionObject = jsonobject.getJSONObject("promotion");
		    		if(!promotionObject.has("end_date"))
		    			return CONFIG_PARSER_ERROR;
		    		endDate = promotionObject.getString("end_date");
					if(!promotionObject.has("description"))
						return CONFIG_PARSER_ERROR;
					description = promotionObject.getString("description");
		    	}
		        catch(JSONException e)
		    	{
		    		return CONFIG_PARSER_ERROR;
		    	}
		        return 0;
    }
    
    /**
     * The fields stay null until reset or parsePromotion assigns them.
     */
    public final void reset()
    {
        endDate = "";
        description = "";
    }
    
    String endDate;
    String description;
}
