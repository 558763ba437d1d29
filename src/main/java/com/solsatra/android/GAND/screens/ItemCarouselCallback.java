/*
 * A Refreshable that holds a carousel layer and two item vectors. When refreshed, it passes the
 * vectors to ItemCarouselLayer.setItems, which stores them and activates the layer.
 */
package com.solsatra.android.GAND.screens;

import java.util.Vector;

final class ItemCarouselCallback implements Refreshable {
	ItemCarouselCallback(ItemCarouselLayer layer, Vector items,
			Vector manuals) {
		this.layer = layer;
		this.items = items;
		this.manuals = manuals;
	}

	@Override
	public final void refresh() {
		layer.setItems(items, manuals);
	}

	private ItemCarouselLayer layer;
	private Vector items, manuals;
}
