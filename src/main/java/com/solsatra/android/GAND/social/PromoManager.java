/*
 * Tracks promotion loading and whether a timed promotion is running. startPromo moves promoState
 * from 1 to 2 and asks DmkOnline to load promotions; PromoCallback sets it back to 1 and calls
 * updatePromo. updatePromo loads the cached config into the offline store, or clears promotions
 * when the user is logged out or content is not allowed. It then refreshes balance, city, shop and
 * currency data and derives the promotion end time that getRemainingTime counts down to.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.CurrencyRules;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.impression.CachedConfigLoader;
import com.solsatra.gllib.impression.OfflineStore;
import com.solsatra.net.OnlineUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromoManager 
{
	/**
	 * startPromo moves this from 1 to 2 and PromoCallback moves it back; updatePromo does nothing
	 * while it is 0.
	 */
	static int promoState = 1;
	private static boolean promoActive;
	private static long promoEndTime;
	
	public static int getStatus() { return getPromoState(); }

	public static long getPromoRemainingMillis() { return getRemainingTime(); }

	public static int getPromoState() {
		return promoState;
	}
	
	public static boolean isPromoEligible()
	{
		// False while a load is in flight, because the state is then 2.
		return promoState == 1 && (ShopManager.getAttractionPromo() || ShopManager.getDecorationPromo()); 
	}
	
	
	
	public static long getRemainingTime() {
		// Zero unless updatePromo found an end time in the future; after that time passes, it goes
		// negative until the next update.
		return promoActive ? promoEndTime - GLLib.getTime() : 0;
	}
	
	public static void startPromo() 
	{
		// Only starts from state 1, so repeated calls during a load are ignored, and promoActive
		// stays false until the load finishes.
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
				// The cached CRM config is read only when present and the offline store is ready.
				// When logged out, or when content is not allowed, promos are cleared instead.
				CachedConfigLoader cache = CachedConfigLoader.getInstance();
				if (cache.getCachedConfigCount() > 0 && cache.isOfflineReady())
				{
					String config = cache.readCachedConfig();
					// Only a zero result from loadOfflineStore notifies DmkOnline.
					if (config != null && OfflineStore.getInstance().loadOfflineStore(config) == 0)
						DmkOnline.onPromotionsUpdated();
				}
			}
			else
				OfflineStore.getInstance().clearPromotion();
			
			long curTimestamp = System.currentTimeMillis();
			
			// These refreshes run whether promotions were loaded or cleared above, so the promo
			// checks below read refreshed flags.
			GameBalance.refresh();
			CityManager.refresh();
			ShopManager.refreshPromos();
			CurrencyRules.refreshPromos();
				
			promoActive = false;
			if (ShopManager.getAttractionPromo() || ShopManager.getDecorationPromo() || CurrencyRules.hasPackPromo() || CurrencyRules.hasCurrencyPromo()) 
			{
				String LPROMO = OfflineStore.getInstance().getPromotionEndDate();
				if (LPROMO != null && !LPROMO.equals("")) 
				{
					// Example: an end date of 12:00:00 gives promoEndTime 12:00:15; at 11:59:50
					// that is 25000 ms ahead, so promoActive becomes true.
					promoEndTime = OnlineUtils.parseIsoDate(OfflineStore.getInstance().getPromotionEndDate()).getTime().getTime()+ ((30/2) * 1000); // end time plus 15 seconds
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
			// An open store panel re-shows its tab so it reflects the new promo state.
			if (StorePanel.getInstance() != null && StorePanel.getInstance().active) 
			{
				StorePanel.getInstance().resumeTab();
			}
		}
	}
}
