/*
 * Runs the in-app purchase flow as a shared singleton that polls a billing layer's request state
 * and turns each state into one result for one waiting callback. runRequest, which purchase,
 * retryRequest and start all go through, sets the session's language, user age, product code and
 * account, stores the callback and polls once. Later processState calls, made only while a
 * callback waits and no result is held, read GameLauncher.getState and act on it: fetch the feed,
 * report an error, report a purchase, or build the shop item list and price range. A held result
 * blocks new requests until clearResult, finish or resetRequest drops it. Promotion flags make a
 * feed that outlived its promotion be fetched again.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.screens.ProgressSaver;
import com.solsatra.android.GAND.screens.StarterPack;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.settings.FeatureFlags;

import java.util.Vector;

public final class IapStateMachine {
	/**
	 * isEnabled fills both flags on its first call and returns the cached value afterwards.
	 */
	private boolean checked = false;
	private boolean enabled = false;

	/**
	 * Static so getMinPrice and getMaxPrice work without the instance; updatePriceRange replaces
	 * both texts from each new feed.
	 */
	private static String minPriceText = "€1.99";
	private static String maxPriceText = "€39.99";

	/**
	 * Frame time summed while the billing state is 9; it is reset to 0 each time state 9 is
	 * entered.
	 */
	private static long waitTime = 0;
	
	/**
	 * ShopItem list of the last built feed; it stays null until a state 10 or 6 poll has built
	 * one.
	 */
	public Vector items;
	/**
	 * In state 4, false makes processState call GLLib.handleFeedUnavailable, and true delivers a
	 * result with a null value instead.
	 */
	public boolean retryAllowed = false;
	public boolean autoClearResult = true;
	
	/**
	 * Re-fetched from Log2 wherever it is found null before use.
	 */
	public GameLauncher billingHelper = Log2.getBillingHelper();
	
	/**
	 * A sentinel that matches no polled state, so the first state that processState reads always
	 * counts as a change.
	 */
	private int defaultState = -666;
	public int state = defaultState;
	public int previousState =  defaultState;
	/**
	 * At most one request is outstanding; runRequest answers -1000 while this is set.
	 */
	public ResultCallback callback = null;
	public ResultCallback pendingCallback = null;
	private boolean waitingForFeed = false;
	private boolean waitingCallback = false;
	public boolean timeForPromo = false;
	/**
	 * Records whether the last feed was built during a promotion, so a later poll can tell that
	 * the promotion has since ended.
	 */
	private boolean promoWasActive = false;
	private boolean promoExpired = false;
	private static IapStateMachine instance;
	/**
	 * Index holds the state (or -1002) and value holds the payload: an error code, an item or the
	 * item Vector.
	 */
	public IndexedValue result = null;
	private boolean resultLocked = false;
	/**
	 * Set when an expired promotion forced a new feed fetch; runRequest clears it at the start of
	 * each request.
	 */
	public boolean requiresRefresh = false;
	/**
	 * Created on first call; every caller shares this one object and all its request state.
	 */
	public static IapStateMachine getInstance()
	{
		if(instance==null)
		{
			instance = new IapStateMachine();
		}
		return instance;
	}
	
	
	public static String getMinPrice()
	{
		return minPriceText;
	}
	
	public static String getMaxPrice()
	{
		return maxPriceText;
	}
	
	/**
	 * Sets the same session values that runRequest sets, then asks for the feed; the state moves
	 * on in later polls, not in this call.
	 */
	private void fetchFeed()
	{
		String str = getLanguageCode(Log2.getLanguage());

		Log2.debug("iap: GetFeed(), lang = " + str);

		String strUserAge = AppPaths.getUserAge();
		int intUserAge = -1;

		// An empty age keeps -1, and a value that is not a number makes Integer.valueOf throw
		// NumberFormatException.
		if (strUserAge.compareTo("") != 0)
		{
			intUserAge = Integer.valueOf(strUserAge).intValue();
		}

		Log2.debug("iap GetFeed(), intUserAge: " + intUserAge);

		GLLib.setUserAge(UserAge.getAge());
		Log2.debug("iap: GetFeed(), CoppaManager.GetUserAge() = " + UserAge.getAge());
		Log2.debug("iap: GetFeed(), com.solsatra.android.wrapper.Utils.getUserAge() = " + AppPaths.getUserAge());

		GLLib.setProductCode("MIXT");
		GLLib.setLanguage(str);

		Log2.debug("iap: GetFeed(), DMKOnline.getDeviceAnonymousAccount() = " + DmkOnline.getDeviceAnonymousAccount());
		GLLib.setAccount("anonymous:" + DmkOnline.getDeviceAnonymousAccount());
		Log2.debug("get feed ******************************************");
		
		GameLauncher.requestFeed();

		// Both promo flags start cleared for the new feed, so promotion tracking starts again from
		// it.
		promoExpired = false;
		timeForPromo = false;
	}
	
	/**
	 * Returns the imageName of the first item that has a non-empty one, or "" when items is null
	 * or none has it.
	 */
	private String getFirstBillingType()
	{
		if(items != null)
		{
			for(int i = 0 ; i < items.size() ; i++)
			{
				ShopItem item = (ShopItem)items.elementAt(i);
				if(item.imageName != null && !"".equals(item.imageName))
				{
					return item.imageName;
				}
			}
			
			
		}
		
		return "";
	}
	
	/**
	 * Uses the string of the "Cash" entry at index 0 if it is non-empty, else the fixed string
	 * table entry.
	 */
	public static String getCashText()
	{
		String type = GLLib.getItemString(0, "Cash", 0);
		if(type != null && !"".equals(type))
		{
			return StringTable.prepareText(type);
		}
		
		return StringTable.getString(16426);
	}
	
	
	
	// Cuts the price part out of a store description, starting at a known marker
	private static String extractPriceLabel(String raw)
	{
		if(raw == null)
		{
			return "";
		}
		
		int index = raw.indexOf('+');
		// The marker must come after the first character; for "€1.99 + tax" this returns "+ tax",
		// while a string starting with '+' goes on to the next test.
		if(index>0)
		{
			return raw.substring(index).trim();
		}
		
		index = raw.indexOf('(');
		if(index>0)
		{
			return raw.substring(index).trim();
		}
		
		
		String test = "";
		for(int i=0;i<raw.length();i++)
		{
			char c = raw.charAt(i);
			
			test = test+"\\u"+Integer.toHexString(c);
		}
		
		
		// A fixed tag in Arabic script; when found after position 0, the text from it to the end
		// is returned.
		final String tag = "شامل الضرائب";
		index = raw.indexOf(tag);
		if(index>0)
		{
			return raw.substring(index).trim();
		}
		
		
		// A fixed tag in Cyrillic script, handled like the tag above.
		final String tagRus = "с НДС без ПФ";
		index = raw.indexOf(tagRus);
		if(index > 0)
		{
			return raw.substring(index).trim();
		}
		
		// The lower-cased copy is used only for the prefix test, and the cut is taken from raw, so
		// case is kept.
		String baseType = raw.toLowerCase();
		
		if(baseType.startsWith("bs"))
		{
			// the price follows the second space
			index = raw.indexOf(' ');
			if(index>0)
			{
				// For "BS 12,50 IVA" the first space is at 2 and the second at 8, so substring(9)
				// gives "IVA".
				index = raw.indexOf(' ', index+1);
				if(index>0)
				{
					return raw.substring(index+1).trim();
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Gives log names for the codes that GameLauncher.getState returns, which processState
	 * switches on; codes outside 0..12 give "< Unknown State >".
	 */
	public static String stateName(int state)
	{
		switch(state)
		{
			case 0:
				return "IAP_REQUEST_NONE";	
			case 1:
				return "IAP_REQUEST_WAITING";
			case 2:
				return "IAP_REQUEST_SENT";
			case 3:
				return "IAP_REQUEST_FAILED";
			case 4:
				return "IAP_REQUEST_NEED_REGION";
	    	case 5:
	    		return "IAP_REQUEST_NEED_CARRIER";
	    	case 6:	    
				return "IAP_REQUEST_READY";
			case 7:	   
				return "IAP_ITEM_PURCHASED";
			case 8:
				return "IAP_REDEEM_REQUEST_FAILED";
			case 9:
				return "IAP_WAITING_FOR_FEED";
			case 10:
				return "IAP_FEED_READY";
			case 11:
				return "IAP_FEED_UNAVAILABLE";
			case 12:
				return "IAP_SILENT_READY";
			default:
				return "< Unknown State >";	
		}
	}
	
	/**
	 * Chooses the price description by billing method: 2, 4 and 5 share one string; 6 depends on
	 * the item flag; 1 and 9 use one string in parentheses; 12 (and 17 off Android) use another;
	 * 16 off Android is in parentheses. Any other method, 17 on Android among them, cuts the
	 * store's price text: "€1.99 (incl. VAT)" gives "(incl. VAT)".
	 */
	private String describeItem(int indexInShop, String type) {
		String priceDescription;
		boolean IS_ANDROID = OnlineUtils.isAndroid();
		int marketType = GLLib.getBillingMethod();
		if (marketType == 2 || marketType == 5 || marketType == 4) {
			priceDescription = StringTable.getString(16455);
		} else if (6 == marketType) {
			if (1 == GLLib
					.getItemFlag(indexInShop, type)) {
				priceDescription = StringTable.getString(16457);
			} else {
				priceDescription = StringTable.getString(16456);
			}
		} else if (9 == marketType || 1 == marketType) {
			priceDescription = "(" + StringTable.getString(16458) + ")";
		} else if (12 == marketType || (!IS_ANDROID && 17 == marketType)) {
			priceDescription = StringTable.getString(16391);
		} else if ( 16 == marketType && !IS_ANDROID) {
            priceDescription = "(" + StringTable.getString(16397) + ")";
        }else {
			priceDescription = StringTable.prepareText(extractPriceLabel(GameLauncher.getPriceText(indexInShop, type)));

		}

		return priceDescription;
	}
	
	/**
	 * Language id 20 maps straight to "LE"; any other id is looked up through GameLauncher.
	 */
	private String getLanguageCode(int languageId) {
        String languageCode;
        if (20 == languageId) {
        	languageCode = "LE";
        } else {
        	if(billingHelper == null){
        		billingHelper = Log2.getBillingHelper();
        	}
        	languageCode = GameLauncher.getLanguageCode(languageId);;
        }
        return languageCode;
    }
	
	/**
	 * Maps billing error codes to a localized string with the code appended, so -4 gives string
	 * 16469 + " (-4)". Codes -3 and -8 give "". Code -1002, which retryRequest sends without
	 * network time, joins two strings with no code. Any unlisted code gets the generic string.
	 */
	public final String getErrorMessage(int errorCode) {
        String message = "";
        switch (errorCode) {
            case -18:
                message = StringTable.getString(16530) + formatErrorCode(errorCode);
                break;
            case -17:
                message = StringTable.getString(16529) + formatErrorCode(errorCode);
                break;
            case -16:
                message = StringTable.getString(16531) + formatErrorCode(errorCode);
                break;
            case -14:
        		message = StringTable.getString(16514) + formatErrorCode(errorCode);
        		break;
        	case -13:
        		message = StringTable.getString(16515) + formatErrorCode(errorCode);
                break;
            case -10:
                message = StringTable.getString(16474) + formatErrorCode(errorCode);
                break;
            case -9:
                message = StringTable.getString(16473) + formatErrorCode(errorCode);
                break;
            case -8:
            	message = "";
            	break;
            case -7:
                message = StringTable.getString(16472) + formatErrorCode(errorCode);
                break;
            case -6:
            	message = StringTable.getString(16471) + formatErrorCode(errorCode);
            	break;
            case -5:
                message = StringTable.getString(16470) + formatErrorCode(errorCode);
                break;
            case -4:
                message = StringTable.getString(16469) + formatErrorCode(errorCode);
                break;
            case -3:
                message = "";
                break;
            case -2:
                message = StringTable.getString(16468) + formatErrorCode(errorCode);
                break;
            case -1:
                message = StringTable.getString(16467) + formatErrorCode(errorCode);
                break;
            case -1002:
                message = StringTable.getString(8285) + StringTable.getString(8284);
                break;
            default:
                message = StringTable.getString(16390) + formatErrorCode(errorCode);
                break;
        }
        return message;
    }
	
	
	/**
	 * For -7 this gives " (-7)", with a leading space so it can follow a message directly.
	 */
	private static String formatErrorCode(int code) {
        return " (" + code + ")";
    }
	

	 public static  void updatePriceRange(Vector items) {
	        Log2.debug("Calculating min max italy prices");
	        
	        // The minimum starts at Float.MAX_VALUE so the first price counted becomes the
	        // minimum.
	        float ita_min_price = Float.MAX_VALUE, ita_max_price = Float.MIN_VALUE;
	        
	        // With no items the range falls back to 1.99 and 39.99 euros; language 17 puts the
	        // euro sign in front and others put it after the amount.
	        if (items.size() == 0){
	        	minPriceText = (17 == StringTable.getLanguage()) ?  "€ " + StringTable.formatPrice(1.99f) : StringTable.formatPrice(1.99f) + " €";
	            maxPriceText =(17 == StringTable.getLanguage()) ? "€ " + StringTable.formatPrice(39.99f) : StringTable.formatPrice(39.99f) + " €";
	            
	        	
	        	Log2.debug("DEFAULT MIN/MAX ITALY PRICES");
	        }else{
		        String ita_min = null, ita_max = null;
		        
		
		        for (int i = 0; i < items.size(); i++) {
		            ShopItem item = (ShopItem) items.elementAt(i);
		            
		            // Types ending in "_aux" do not count toward the range.
		            if (item.type.endsWith("_aux")){
		            	Log2.debug("Ignoring: " + item.type);
		            	continue;
		            }
		            
		            
		            Log2.debug("Processing: " + item.type + ", with price: " + item.priceText);
		            
		            if (ita_min_price == 0 || item.price<ita_min_price) {
		            	ita_min_price = item.price;
		            	ita_min = ShopItem.extractBaseName(item.priceText);
		            }
		
		            // Comparisons are strict, so with equal prices the first item in the list
		            // keeps its text; for prices 0.99, 4.99 and 9.99 the texts come from the first
		            // and third items.
		            if (item.price > ita_max_price) {
		            	ita_max_price = item.price;
		            	ita_max = ShopItem.extractBaseName(item.priceText);
		            }        	
		        }
		             
		        ita_min = StringTable.prepareText(ita_min);
		        ita_max = StringTable.prepareText(ita_max);
		        
		        
		        Log2.debug("ITALY MIN PRICE(" + ita_min + "), ITALY MAX PRICE(" + ita_max + ")");
		        
		        minPriceText = ita_min;
		        maxPriceText = ita_max;
	        	
	        }
    }


	 

	 
	 /**
	  * The billing layer is told a request begins before the callback is stored.
	  */
	 private void setCallback(ResultCallback cb) {        
        GLLib.beginRequest();
        callback = cb;
    }
	 
	 private void notifyCallback(Object result) {

        if (callback != null) {
            ResultCallback cb = callback;
            // The field is cleared before onData runs, so the callback can start a new request
            // from inside onData instead of getting -1000.
            callback = null;

            cb.onData(result);
        } else {
            Log2.debug("IAPStateMachine: ERROR trying to call callback SUCCESS but no callback found !!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }
	
	
    /**
     * The decision is made once and cached. Off Android (java) this always yields false; on
     * Android it needs the IAP-EnableIAP setting "1" and store support.
     */
    public final boolean isEnabled() {
        if (!checked) {
            checked = true;

            boolean IS_JAVA = !OnlineUtils.isAndroid();
            if (IS_JAVA) {Log2.debug("iap: java");} else Log2.debug("iap: android");
            
            if (!IS_JAVA && billingHelper == null) {
            	billingHelper = Log2.getBillingHelper();
            }
            enabled = IS_JAVA ? false : (Log2.checkSetting("IAP-EnableIAP","1") && GameLauncher.isIapSupported());
            
           Log2.debug("iap: enabled = " + enabled);            
        }

        return enabled;
    }
	
    /**
     * Leaves the result held when autoClearResult is false, so runRequest keeps replaying it and
     * purchase and retryRequest answer -1000 until resetRequest runs.
     */
    public final void clearResult(){
    	if (autoClearResult)
    		result = null;
    }
    
    /**
     * Reports the cancel with the purchased index and type, clears the clicked item and resets
     * game events. In states 2 and 8 it also resets the billing layer's request.
     */
    public final void onPurchaseCancelled(){
		AdManager.trackPurchaseCancel(GLLib.getPurchasedIndex(), GLLib.getPurchasedType());
		if (GameEvents.getCallback() != null) {
			String currencyCode = GameEvents.getCallback().extraInfo;

			GameEvents.setCallback((ShopItem) null);
		} else {
			Log2.log("cGame","Clicked IAP item has not been set. Cannot track cancelled purchase!");
 
		}
		
		if (result != null) {
			Log2.debug("----- IAP -> CancelPurchase() -> m_mResult.getResult() = " + result.index);
			Log2.debug("----- IAP -> CancelPurchase() -> m_mResult.getData() = " + result.value);
			Log2.debug("----- IAP -> CancelPurchase() -> m_mResult.getData().intValue() = " + ((Integer)result.value).intValue());
			
			int errorCode = ((Integer)result.value).intValue();
		}

		GameEvents.reset();
		if (state == 2 || state == 8) {
			GameLauncher.resetRequest();
		}
	}
    
    public final long getPromoTime()
    {
    	long time = GLLib.getPromoTimeLeft();
    	// A negative time left is reported as 0.
    	return time >= 0 ? time : 0;
    }
    
    /**
     * False when there is no billing type or when the first one is "http_2d" or "sms_2d".
     */
    public final boolean isBillingAvailable()
    {
    	Log2.debug("billing " + getFirstBillingType());
    	String type = getFirstBillingType();
    	return !("".equals(type))  && !("http_2d".equals(type)) && !("sms_2d".equals(type));
    }
    
    
    public final boolean hasItems()
    {
    	return !OnlineUtils.isEmpty(items);
    }

    /** The feed's item of a currency at its index in the store; null before the feed came. */
    public final ShopItem getItem(String type, int indexInShop)
    {
    	for (int i = 0; items != null && i < items.size(); i++)
    	{
    		ShopItem item = (ShopItem)items.elementAt(i);
    		// Both the shop index and the currency type must match; the first match in list order
    		// is returned.
    		if (item.indexInShop == indexInShop && type.equals(item.type))
    			return item;
    	}
    	return null;
    }
    
    public final void updatePromoState()
    {
    	// A promotion counts only while time is left and network time is known.
    	timeForPromo = getPromoTime() > 0 && DmkOnline.hasNetworkTime();
    }
    
    
    /**
     * Purchases are allowed only with a ready feed (state 10 or 6), no waiting callback and no
     * held result. The buy is sent first, then runRequest registers cb so later polls deliver the
     * outcome; otherwise cb gets -1000.
     */
    public final void purchase(ShopItem item, ResultCallback cb)
    {
		if( (state == 10 || state == 6) && callback == null && result == null)
		{
			Log2.debug("IAP: send request");
			
			GameEvents.reset();
			billingHelper.buyItem(item.indexInShop, item.type);
			
			Log2.debug("IAP: run callback");
			runRequest(cb);	
			
		}else{
				Log2.debug("IAP: B");
				Log2.debug("IAP: Current State -> " + state);
				Log2.debug("IAP: Current Callback != null -> " + (callback != null));
				Log2.debug("IAP: m_mResult != null -> " + (result != null));

				cb.onStatus(-1000);
		}
    }
    
    
	public final void processState()
	{   
		if(!isEnabled())
		{
			//IAPs not enabled in this build. Do nothing
			return;
		}
		
		// a promotion that ran out while the feed is ready forces a feed refresh
		if(timeForPromo && !promoExpired)
		{
			if((state == 10 || state == 6) && getPromoTime()<=0)
			{
				promoExpired = true;
			}
		}

		// Nothing is polled unless a request waits with no result, so processState costs little
		// while idle.
		if(callback != null && result == null)
		{
			if(billingHelper == null)
			{
				billingHelper = Log2.getBillingHelper();
			}
			
			// This local value shadows the field, so the switch acts on the freshly polled state
			// even after the field is updated.
			int state = GameLauncher.getState();
	
			if(state != this.state)
			{
				Log2.debug("IAP ENTERED IN NEW STATE: " + stateName(state));
				// previousState is updated only when the polled state differs from the stored one.
				previousState = this.state;
				this.state = state;
				
				if(this.state == 9)
				{
					waitTime = 0;
				}
			}
			
	
			switch(state)
			{		
				case 0:
				{ 
		    		String str = getLanguageCode(Log2.getLanguage());
		    		Log2.debug("IAPStateMachine: IAP Language = " + str);
					// Off Android the request stops here and the callback stays set, so each later
					// poll returns at this point again.
					if (OnlineUtils.isAndroid()){
						Log2.debug("iap: IAP_REQUEST_NONE, lang = " + str);						
					} else {
						boolean rateGame = FeatureFlags.rateGame;
						
						Log2.debug("iap: Init() in Java");
						return;
					}
	
	        		String strUserAge = AppPaths.getUserAge();
	        		int intUserAge = -1;
	
	        		if (strUserAge.compareTo("") != 0)
	        			intUserAge = Integer.valueOf(strUserAge).intValue();
	
	        		Log2.debug("iap IAP_REQUEST_NONE, intUserAge: " + intUserAge);
	
	        		GLLib.setUserAge(UserAge.getAge());
	        		Log2.debug("iap: IAP_REQUEST_NONE, CoppaManager.GetUserAge() = " + UserAge.getAge());
	        		Log2.debug("iap: IAP_REQUEST_NONE, com.solsatra.android.wrapper.Utils.getUserAge() = " + AppPaths.getUserAge());
	
	        		GLLib.setProductCode("MIXT");
	        		GLLib.setLanguage(str);
	
	        		Log2.debug("iap: IAP_REQUEST_NONE, DMKOnline.getDeviceAnonymousAccount() = " + DmkOnline.getDeviceAnonymousAccount());
	        		GLLib.setAccount("anonymous:" + DmkOnline.getDeviceAnonymousAccount());
	
					fetchFeed();
				} break;
	
				case 11:
				{
					DmkOnline.getTracker().onFeedUnavailable();
				}
				// falls through to the error handling
				case 3:
				case 8:
				{
					// States 3, 8 and 11 all produce IndexedValue(state, code); state 8 with code
					// -5 delivers (8, -5), which getErrorMessage(-5) can show.
					GLLib.logError("IAP: Error when processing request. State: " + stateName(state));
					int errorCode = GameLauncher.getResultCode();
					this.result = new IndexedValue(state, errorCode);
					// Error -13 makes the result stay held after clearResult and finish.
					if (errorCode == -13){
						autoClearResult = false;
					}
					notifyCallback(result);
				} break;
				case 4:
				{
					// With retry off no result is made, so the callback stays set and the state
					// keeps being polled.
					if(!retryAllowed)
					{
						
						GLLib.handleFeedUnavailable();
					}else{
					
						this.result = new IndexedValue(state, null);
						notifyCallback(result);
					}
				} break;
				case 2:
				{
					Log2.debug("IAP REQUEST SENT TimeForPromo " + getPromoTime());
					
					timeForPromo = getPromoTime() > 0;
					
					// The request-sent result carries the billing result code boxed as an Integer.
					this.result = new IndexedValue(2, new Integer(GameLauncher.getResultCode()));
					notifyCallback(result);
				}break;
	    		case 7:
				{
					// Only type, id, amount, index and product id come from the purchase; the
					// other fields are fixed placeholders. The id gets the same -1 offset used for
					// feed items.
					ShopItem item = new ShopItem(-1, GLLib.getPurchasedType(), (GLLib.getPurchasedId() - 1), "Name?", 0.0F, 0.0F, "Price?",
							"OldPrice?", GLLib.getPurchasedAmount(), 0, "BillingType?",
							"LegalTerms?", "ExtraPrice?", 0, GLLib.getPurchasedIndex(),  GLLib.getPurchasedProductId());
	
					this.result = new IndexedValue(7, item);
					notifyCallback(result);
				} break;
	
				
				case 10:
				case 6:
				{	
					timeForPromo = getPromoTime() > 0 && DmkOnline.hasNetworkTime();
					
					if(!timeForPromo && promoWasActive)
					{
						promoExpired = true;
					}
					
					// An expired promotion drops this feed and fetches a new one without notifying
					// anyone; the callback stays set, so a later poll delivers the new feed.
					if(promoExpired)
					{
						promoWasActive = false;
						timeForPromo = false;
						
						requiresRefresh = true;
						GLLib.resetFeed();
						fetchFeed();
						return;
					}
					
					
					DmkOnline.getTracker().onFeedReady();
					// Records whether this feed was built under a promotion, for the expiry test
					// on the next ready poll.
					promoWasActive = timeForPromo;
					
					Vector vector = new Vector();
	
			        String[] currencyList = {"Cash", "Coin"};
			        
			        // The formatter is reset before the item loops so only this feed's price texts
			        // and currency codes are analyzed.
			        PriceFormatter.reset();
			        
			        for (int i = 0; i < currencyList.length; i++) {
			            String currencyCode = currencyList[i];
			            int itemCount = GLLib.getItemCount(currencyCode);
			            for (int indexInShop = 0; indexInShop < itemCount; indexInShop++) {
				            ShopItem item = new ShopItem(
				            		indexInShop,
				            		currencyCode,
				            		(GLLib.getItemId(indexInShop, currencyCode) - 1),
				                    GLLib.getItemName(indexInShop, currencyCode),
				                    GLLib.getItemPrice(indexInShop, currencyCode),
				                    GLLib.getItemOldPrice(indexInShop, currencyCode),
				                    GameLauncher.getPriceText(indexInShop, currencyCode),
				                    GLLib.getItemOldPriceText(indexInShop, currencyCode),
				                    GLLib.getItemAmount(indexInShop, currencyCode),
				                    GLLib.getItemPromoEnd(indexInShop, currencyCode),
				                    GameLauncher.getBillingType(indexInShop, currencyCode),
				                    GameLauncher.getLegalTerms(indexInShop, currencyCode),
				                    describeItem(indexInShop, currencyCode),
				                    GLLib.getItemBonus(indexInShop, currencyCode),
				                    -1,
				                    GLLib.getItemProductId(indexInShop, currencyCode));

				            vector.addElement(item);
				            
				            PriceFormatter.analyzePriceFormat(ShopItem.extractBaseName(item.priceText));
				            PriceFormatter.analyzePriceFormat(ShopItem.extractBaseName(item.currencyCode));
			            }
			        }
			        
			        
			        // the first four tags come from the base list, the rest from the extra list
			        for(int i=0;i<20;i++)
			        {
			        	// Indices 4 to 19 read bundleItems[0] to bundleItems[15], so that array
			        	// needs at least 16 entries.
			        	String tag = (i<4)?PriceCheck.offerIds[i]:PriceCheck.bundleItems[i-4];
			        	
			        	Log2.debug("PROCESSING: " + tag);
			        	
			        	// Tags whose count is zero or less are skipped, and only index 0 of each
			        	// tag is read, so a tag with 3 entries still gives one item.
			        	int count = GLLib.getItemCount(tag);
			        	if(count<=0)
			        	{
			        		continue;
			        	}
			        	
			            ShopItem item = new ShopItem(
			            		0,
			            		tag,
			            		(GLLib.getItemId(0, tag) - 1),
			                    GLLib.getItemName(0, tag),
			                    GLLib.getItemPrice(0, tag),
			                    GLLib.getItemOldPrice(0, tag),
			                    GameLauncher.getPriceText(0, tag),
			                    GLLib.getItemOldPriceText(0, tag),
			                    GLLib.getItemAmount(0, tag),
			                    GLLib.getItemPromoEnd(0, tag),
			                    GameLauncher.getBillingType(0, tag),
			                    GameLauncher.getLegalTerms(0, tag),
			                    describeItem(0, tag),
			                    GLLib.getItemBonus(0, tag),
			                    -1,
			                    GLLib.getItemProductId(0, tag));

			            vector.addElement(item);
			            
			            PriceFormatter.analyzePriceFormat(ShopItem.extractBaseName(item.priceText));
			            PriceFormatter.analyzePriceFormat(ShopItem.extractBaseName(item.currencyCode));
			            
			            Log2.debug("***************** MIGUEL: DIAP ITEM WITH ID " + tag + ":  " + item);
			        }
			        
			        // items and the price range are updated before the callback runs, so the
			        // callback can read both.
			        items = vector;
			        
			        updatePriceRange(vector);
					
					// The result index is 10 even when the polled state was 6.
					this.result = new IndexedValue(10, vector);
					
					
					// Only time left is checked here, not network time.
					timeForPromo = getPromoTime() > 0;
					notifyCallback(result);
					
					// Bundles, the starter pack and the progress saver get the feed only after the
					// callback has run.
					BundlesManager.resetActiveIfMissing(vector);
					
					StarterPack.checkFeedForPack(vector);
					ProgressSaver.onIapFeedReceived(vector);
					
					if(DialogManager.getInstance().isSet(5))
	            	{
	            		ScreenManager.suspendLayer(16);
	            	}
					
				} break;
				
				case 9:
				{	
						// While waiting for the feed, frame time is summed and no result is made,
						// so the callback keeps waiting.
						waitTime += FrameTimer.getFrameTime();
						
						return;
				}
				default:
				{
					
				}
			}
	
			
		}
	}
	
	/**
	 * Does nothing when purchases are disabled; otherwise it drops the held result even when
	 * autoClearResult is false.
	 */
	public final void resetRequest()
	{
		if (!isEnabled()){
			return;
		}
		this.result = null;
		GameLauncher.resetRequest();
	}
	
	
	
	/**
	 * The parameter named result is the callback; this.result is the held result.
	 */
	public final void runRequest(ResultCallback result)
	{
		Log2.prepare();
		if (isEnabled()){
	        String str = getLanguageCode(Log2.getLanguage());

	        
	        Log2.debug("iap: Run(), lang = " + str);

	        String strUserAge = AppPaths.getUserAge();
	        int intUserAge = -1;

	        if (strUserAge.compareTo("") != 0)
	            intUserAge = Integer.valueOf(strUserAge).intValue();

	        Log2.debug("iap Run(), intUserAge: " + intUserAge);

	        GLLib.setUserAge(UserAge.getAge());
	        Log2.debug("iap: Run(), CoppaManager.GetUserAge() = " + UserAge.getAge());
	        Log2.debug("iap: Run(), com.solsatra.android.wrapper.Utils.getUserAge() = " + AppPaths.getUserAge());

	        GLLib.setProductCode("MIXT");
	        GLLib.setLanguage(str);

	        Log2.debug("iap: Run(), DMKOnline.getDeviceAnonymousAccount() = " + DmkOnline.getDeviceAnonymousAccount());
	        GLLib.setAccount("anonymous:" + DmkOnline.getDeviceAnonymousAccount());
		}

		// The checks run in this order: disabled gives -1003, a waiting callback gives -1000, and
		// a held result is handed back through onData without a new request.
		if (!isEnabled()){
			result.onStatus(-1003);
			return;
		}
		
		if(callback != null)
		{
			result.onStatus(-1000);
			return;
		}
		
		if(this.result != null)
		{
			result.onData(this.result);
			return;
		}

		// Only a fresh request stores the callback and polls once right away, so an already
		// reached state is reported at once.
		requiresRefresh = false;
		setCallback(result);
		processState();
	}
	
	public final void retryRequest(ResultCallback cb)
	{
		// Retries are allowed only after states 8, 2 or 3, with nothing waiting and no result
		// held; otherwise cb gets -1000.
		if((state == 8 || state == 2 || state == 3) && callback == null && result == null)
		{
			// Without network time, the retry still runs when store billing is unavailable;
			// otherwise cb gets IndexedValue(-1002, -1002).
			if(DmkOnline.hasNetworkTime() || !isBillingAvailable())
			{
				GameLauncher.retryRequest();
				runRequest(cb);
			}else{
				cb.onData(new IndexedValue(-1002, -1002));
			}
		}else{
			cb.onStatus(-1000);
		}
	}
	
	public final void setPendingCallback(ResultCallback cb){
		// Stores the callback and asks GLLib for pending purchases; waitingCallback is reset at
		// the same time.
		pendingCallback = cb;
		waitingCallback = false;
		GLLib.requestPending();
	}
	
	/** Starts a request (purchase flow or unlock code) with this callback. */
	public final void start(ResultCallback cb)
	{
		runRequest(cb);
	}

	/** The caller has handled the result. */
	public final void finish()
	{
		// Because it goes through clearResult, a result kept after error -13 survives this call.
		clearResult();
	}

}
