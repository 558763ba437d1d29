/*
 * Defers a call to ItemInfoScreen.showVehicle for one stored building until refresh is invoked.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.city.CityBuilding;

public final class ShowVehicleCallback implements Refreshable
{
	private ItemInfoScreen screen;
	private CityBuilding vehicle;

	public ShowVehicleCallback(ItemInfoScreen screen, CityBuilding vehicle) {
		this.screen = screen;
		this.vehicle = vehicle;
	}

	@Override
	public final void refresh() {
		screen.showVehicle(vehicle);
	}
}
