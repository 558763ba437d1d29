/*
 * Reacts to state changes by calling Analytics.play with 31 on open and 29 on close.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class OptionListener implements StateListener
{

	@Override
	public final void onClose()
	{
		Analytics.play(29);
	}

	@Override
	public final void onOpen()
	{
		Analytics.play(31);
	}

}
