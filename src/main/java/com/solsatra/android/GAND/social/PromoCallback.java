/*
 * Completion callback for DmkOnline.loadPromotions: on either a status or a data result it sets
 * PromoManager back to state 1 and reapplies promotions.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.callback.ResultCallback;

final class PromoCallback implements ResultCallback
{
	PromoCallback()
	{
	}

	@Override
	public final void onStatus(int pStatusCode)
	{
		PromoManager.promoState = 1;
		PromoManager.updatePromo();
	}

	@Override
	public final void onData(Object pData)
	{
		PromoManager.promoState = 1;
		PromoManager.updatePromo();
	}


}
