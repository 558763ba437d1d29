/*
 * A StateListener for the can't-play-now video dialog. It plays sound 31 when the dialog opens,
 * does nothing on close, and does not store the layer it is given.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class WatchVideoAdCallback implements StateListener {
	@Override
	public final void onOpen() {
		Analytics.playSfx(31);
	}

	@Override
	public final void onClose() {
	}

	WatchVideoAdCallback(WatchVideosLayer listener) {
	}
}
