/*
 * Defers a call to ItemInfoScreen.showItem for one stored pedestrian until refresh is invoked.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.city.Pedestrian;

final class ShowItemCallback implements Refreshable
{
	private ItemInfoScreen screen;
	private Pedestrian item;

	ShowItemCallback(ItemInfoScreen screen, Pedestrian item) {
		this.screen = screen;
		this.item = item;
	}

	@Override
	public final void refresh() {
		screen.showItem(item);
	}
}
