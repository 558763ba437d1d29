/*
 * Keeps one shared offer list and promotion parsed from the "offline_store" object of the config
 * text. loadOfflineStore strips and parses the text, takes that object and passes it to
 * parseStore. parseStore fills the offer list first and touches the promotion only if the offers
 * parsed. The getters return the same objects each time, so a later load changes what earlier
 * callers hold.
 */
package com.solsatra.gllib.impression;

import com.solsatra.gllib.GLLib;

import org.json.JSONObject;

public final class OfflineStore
{
	//Return OfflineStore instance
	public static OfflineStore getInstance()
	{
		if(instance == null)
			instance = new OfflineStore();
			
		return instance;
	}
	
	//Returns items 
	public final StoreOfferList getItems()
	{
		return items;
	}
	
	//Returns offline store promotion description
	public final String getPromotionDescription()
	{
		return promotion.description;
	}
	
	/** Drops the current promotion (promotions are not shown to this player). */
	public final void clearPromotion()
	{
		promotion.reset();
	}

	//Returns offline store promotion end date
	public final String getPromotionEndDate()
	{
		return promotion.endDate;
	}
    
	/**
	 * A null object gives -2147483622. Otherwise the offer parse result is returned. The promotion
	 * is reset before parsing, so a missing promotion leaves empty strings.
	 */
	private int parseStore(JSONObject jsonobject)
	{
		int i = 0;
		if(jsonobject == null)
		{
			i = -2147483622;
		}
		else
		{
			i = items.parseOffers(jsonobject);
			if(i != 0)
				GLLib.debugLog("Offline Store failed to parse the items buffer.");
			else
			{
				promotion.reset();
				promotion.parsePromotion(jsonobject);
				if(i != 0)
					GLLib.debugLog("Offline Store failed to parse the promotion buffer.");
			}
		}
			
		return i;
	}
	
	/**
	 * Any exception, such as bad JSON or a missing "offline_store" object, and any nonzero parse
	 * result all become -2147483622.
	 */
	public final int loadOfflineStore(String config)
	{	
		int i = 0;

		JSONObject jsonobject=null;
		try {
			jsonobject = new JSONObject(com.solsatra.gllib.RenderSurface.stripBrackets(config));
			jsonobject = jsonobject.getJSONObject("offline_store");
			i = parseStore(jsonobject);
			if(i != 0)
			{
				GLLib.debugLog("Offline Store failed to parse the buffer.");
				i = -2147483622;
			}
		}
		catch(Exception e) {
			GLLib.logException();
			i = -2147483622;
		}
		
		return i;
	}

	public OfflineStore()
	{
		items = new StoreOfferList();
		promotion = new Promotion();
		loaded = false;
	}
	
	private static OfflineStore instance = null;
	private boolean loaded;
	private StoreOfferList items;
	private Promotion promotion;

	/** The offer list under the name the shop uses. */
	public final StoreOfferList getCatalog()
	{
		return items;
	}
}
