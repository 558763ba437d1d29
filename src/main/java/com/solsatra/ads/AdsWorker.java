/*
 * Shows ads through GLAds and answers each request's ResultCallback once, either from the SDK's
 * onAdFinished reply or from a timeout. startOperation keys both the callback and the start time
 * by operation type in two tables. onAdFinished or update removes both entries before answering,
 * so whichever comes second finds nothing and stays silent. update must be called regularly for
 * timeouts to fire. Facebook data and banner hiding reach GLAds only on Android; elsewhere they
 * just log a warning.
 */
package com.solsatra.ads;

import com.solsatra.gllib.GLLib;
import com.solsatra.callback.ResultCallback;
import com.solsatra.glads.GLAds;
import com.solsatra.net.OnlineUtils;

import java.util.Enumeration;
import java.util.Hashtable;

public final class AdsWorker implements GLAds.Listener
{
	public boolean initialized;
	/**
	 * Pending callbacks keyed by Integer operation type, one entry per type, so a new request of
	 * the same type replaces the stored callback.
	 */
	private Hashtable callbacks = new Hashtable();
	/**
	 * Request start times in milliseconds, keyed and removed together with the entries in
	 * callbacks.
	 */
	private Hashtable operationTimes = new Hashtable();
	/**
	 * Each operation gets 30 seconds before update answers it with status 7003.
	 */
	private long timeoutMs = 30000L;
	
	private static String idiomas[] = { "en", "de", "fr", "it", "es", "br", "pt", "jp", "zh", "kr", "ru", "tr", "pl", "cz", "nl", "th", "vi", "ar", "id", "zt", "es_latam"};
	
	public final boolean isAndroid ()
	{
		return com.solsatra.net.OnlineUtils.isAndroid();
	}
	
	public final boolean isInitialized()
	{
		return this.initialized;
	}
	
	public final void setUserFacebookData( String id, String accessToken )
	{
		if ( isAndroid() )
		{
			GLLib.log( "GLADS **************************************** GLAdsWorker => Setting GLAds user FB Data to " + id );
			GLAds.setFacebookID(id);
			GLAds.setFacebookAccessToken(accessToken);
		}
		else
		{
			GLLib.log( " ################ WARNING ############### : GLAdsWorker => You are calling GLAdsWorker.setUserFacebookData() but you are not in Android. It'll have no effect" ); 
		}
	}
		
	public final void hideAllBanners()
	{
		GLLib.log( "GLADS **************************************** GLAdsWorker: Hiding all showing banners" );
		if ( isAndroid() )
			GLAds.hideBanner();
		else
			GLLib.log( " ################ WARNING ############### : GLAdsWorker => You are calling a method of GLAds when not in Android device. Will have no effect" );
		
	}
	
	// Unknown languages fall back to index 0
	public static int getAdsLanguage(String lang) 
	{
		int id = 0;

		int i;
		// Linear case-insensitive search. For example, "FR" stops at i = 2, while "xx" runs i to
		// 21, becomes -1 and then 0; a null lang throws NullPointerException.
		for (i = 0; i < idiomas.length; i++) 
		{
			if (lang.equalsIgnoreCase(idiomas[i])) 
			{
				break;
			}

		}

		if (i < idiomas.length)
			id = i;
		else
			id = -1;

		if (id == -1)
			id = 0;
		return id;
		
	}
	
	public final void update()
	{
		Enumeration keys = operationTimes.keys();

		while (keys.hasMoreElements())
		{
			Integer opType = (Integer)keys.nextElement();
			// An operation is expired when OnlineUtils.isTimeExpired returns true for its stored
			// start time and timeoutMs.
			if	(	OnlineUtils.isTimeExpired( (Long)operationTimes.get(opType), timeoutMs )	)
			{
					GLLib.log( "GLADS **************************************** GLAdsWorker.callCallbackError: => Calling callback of ERROR for operationType " + opType );				
					if ( callbacks.containsKey( opType ) == true )
					{
							ResultCallback callback = (ResultCallback)callbacks.get(opType);
							
							// Both entries go before onStatus, so a late onAdFinished for this
							// type finds no callback and returns quietly.
							operationTimes.remove(opType);
							callbacks.remove(opType);
							callback.onStatus( 7003 );
					}
					else
						GLLib.log( "GLADS **************************************** GLAdsWorker.callCallbackSuccess: ERROR => Trying to call callback.error for operationType " + opType + " but callback is NULL" );
			}
		}
	}

	/** Starts an ad operation (1 banner, 2 full screen, 3 rewarded video); its callback is answered once. */
	private void startOperation(int opType, ResultCallback callback)
	{
		callbacks.put(Integer.valueOf(opType), callback);
		// The start time is recorded before show, so the timeout counts from the request itself.
		operationTimes.put(Integer.valueOf(opType), Long.valueOf(System.currentTimeMillis()));
		GLAds.show(opType, this);
	}

	public final void showBanner(ResultCallback callback)
	{
		startOperation(1, callback);
	}

	public final void showFullScreenAd(ResultCallback callback)
	{
		startOperation(2, callback);
	}

	public final void showRewardedVideo(ResultCallback callback)
	{
		startOperation(3, callback);
	}

	public final boolean isVideoReady()
	{
		return GLAds.isVideoReady();
	}

	/** The ad SDK's answer: the operation's callback gets onData when the ad was shown. */
	public final void onAdFinished(int opType, boolean shown)
	{
		ResultCallback callback = (ResultCallback)callbacks.remove(Integer.valueOf(opType));
		operationTimes.remove(Integer.valueOf(opType));
		// The callback is null when update already timed this operation out or it was never
		// started.
		if (callback == null)
			return;
		if (shown)
			callback.onData(null);
		else
			callback.onStatus(7001);
	}
}
