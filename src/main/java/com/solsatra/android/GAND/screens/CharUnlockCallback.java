/*
 * Defers a call to CharUnlockScreen.showItem for one stored pedestrian until refresh is invoked.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.city.Pedestrian;

public final class CharUnlockCallback implements Refreshable
{
	private CharUnlockScreen screen;
	private Pedestrian item;

	public CharUnlockCallback(CharUnlockScreen screen, Pedestrian item) {
		this.screen = screen;
		this.item = item;
	}

	@Override
	public final void refresh() {
		screen.showItem(item);
	}
}
