/*
 * Logs Analytics event 31 when the listened screen opens and event 29 when it closes; the
 * constructor ignores its manager argument.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ActionListener implements StateListener
{

	ActionListener(CityManager manager)
	{
	}

	@Override
	public final void onOpen()
	{
		Analytics.logEvent(31);
	}

	@Override
	public final void onClose()
	{
		Analytics.logEvent(29);
	}

}
