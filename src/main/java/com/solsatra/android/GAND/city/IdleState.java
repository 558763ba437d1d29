/*
 * Building state that applies the building's social boost flag and a modifier of minus half its
 * boost value on entry, clears the touch flag on exit, and draws the building plainly.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.camera.Camera;

public final class IdleState extends BaseState
{
	static IdleState instance;

	@Override
	public final void onEnter(Actor actor)
	{
		CityBuilding building = (CityBuilding) actor;
		building.setBoosted(building.isSocialBoosted);
		// Integer division truncates: a boost of 5 gives a modifier of -2.
		building.applyModifier(6, -building.boostValue / 2);
	}

	@Override
	public final void onExit(Actor actor)
	{
		((CityBuilding) actor).hasTouchFlag = false;
	}

	@Override
	public final void onRender(Actor actor)
	{
		Camera camera = CityManager.getCityState();
		((CityBuilding) actor).draw(camera);
	}
}
