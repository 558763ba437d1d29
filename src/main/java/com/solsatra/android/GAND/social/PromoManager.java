package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.game.CityManager;
import com.solsatra.android.GAND.game.CurrencyRules;
import com.solsatra.android.GAND.game.GameBalance;
import com.solsatra.android.GAND.game.ShopManager;
import com.solsatra.android.GAND.game.UserAge;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.callback.util.Utils;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.TextCodec;
import com.solsatra.gllib.impression.ImpressionCache;
import com.solsatra.gllib.impression.ImpressionParser;
import com.solsatra.gllib.impression.PromoSchedule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks whether store promotions are active and when they end. promoState 1 means idle, 2 means
 * loading, and 0 disables updates.
 */
public final class PromoManager 
{
	static int promoState = 1;
	private static boolean promoActive;
	private static long promoEndTime;
	
	public static int getPromoState() {
		return promoState;
	}
	
	/**
	 * Eligible only while idle and when an attraction or decoration promo exists.
	 */
	public static boolean isPromoEligible()
	{
		return promoState == 1 && (ShopManager.getAttractionPromo() || ShopManager.getDecorationPromo()); 
	}
	
	
	
	public static long getPromoRemainingMillis() {
		// Returns 0 when no promo is active. The result can go negative once promoEndTime has
		// passed.
		return promoActive ? promoEndTime - GLLib.getTime() : 0;
	}
	
	/**
	 * Ignored unless idle. Otherwise it moves to loading until PromoCallback resets the state to
	 * 1.
	 */
	public static void startPromo() 
	{
		if (promoState == 1) 
		{
			promoState = 2;
			promoActive = false;

			DmkOnline.loadPromotions(new PromoCallback());
		}
	}
	
	public static void updatePromo() 
	{
		if (promoState != 0) 
		{
			if (DmkOnline.isLoggedIn() && UserAge.canSeeContent())
			{
				try
				{
					// Cached impressions are decoded and parsed only when present and valid. When
					// logged out, or when content is not allowed, promos are cleared instead.
					if (ImpressionCache.getInstance().getCount() != 0 && ImpressionCache.getInstance().isValid())
					{
						JSONObject jo = new JSONObject(TextCodec.decode(ImpressionCache.getInstance().getData()));
						ImpressionParser.getInstance().parse(jo);
						DmkOnline.onPromotionsUpdated();
					}
				}
				catch(JSONException e )
				{
					e.printStackTrace();
				}
			}
			else
				Utils.clearPromos();
			
			long curTimestamp = System.currentTimeMillis();
			
			GameBalance.refresh();
			CityManager.refresh();
			ShopManager.refreshPromos();
			CurrencyRules.refreshPromos();
				
			promoActive = false;
			if (ShopManager.getAttractionPromo() || ShopManager.getDecorationPromo() || CurrencyRules.hasPackPromo() || CurrencyRules.hasCurrencyPromo()) 
			{
				String LPROMO = PromoSchedule.getInstance().getEndDate();
				if (LPROMO != null && !LPROMO.equals("")) 
				{
					// Adds 15000 ms to the parsed end date, so the promo stays active 15 s after
					// its listed end.
					promoEndTime = Utils.parseDate(PromoSchedule.getInstance().getEndDate()).getTime().getTime()+ ((30/2) * 1000); // end time plus 15 seconds
					Log2.debug("LPROMO " + promoEndTime);
					Log2.debug("System.currentTimeMillis() " + System.currentTimeMillis());
					long time = System.currentTimeMillis();
					Log2.debug("Current Time " + time);

					if (promoEndTime - time > 0) 
					{
						promoActive = true;
					}
				}
			}
			if (StorePanel.getInstance() != null && StorePanel.getInstance().active) 
			{
				// Refreshes an open store tab so it shows the new promo state.
				StorePanel.getInstance().resumeTab();
			}
		}
	}
}
