/*
 * When its reset run stops, clears the building's highlight colour and marks the building
 * finished; start does nothing.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.engine.ResetListener;

final class DoneCallback implements ResetListener
{
	@Override
	public final void onStart(){}

	@Override
	public final void onStop()
	{
		CityBuilding building = this.building;
		building.highlightColor.color = 0;
		building.setFinished(true);
	}

	private CityBuilding building;

	DoneCallback(CityBuilding building)
	{
		this.building = null;
		this.building = building;
	}
}
