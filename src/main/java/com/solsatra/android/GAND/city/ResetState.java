/*
 * Keeps a building under its lair controller. Entry applies effect 2 with the negated boostValue.
 * Each update ensures the controller, then updates it and the hit area. Each render draws the
 * building and then ticks the controller, and exit clears the touch flag.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.camera.Camera;

public final class ResetState extends BaseState
{
    static ResetState instance;

    @Override
    public final void onActiveChanged(final Actor actor, final boolean active)
    {
    }

    @Override
    public final void onEnter(final Actor actor)
    {
        ((CityBuilding)actor).applyEffect(2, -((CityBuilding)actor).boostValue);
    }

    @Override
    public final void onExit(final Actor entOwner)
    {
        ((CityBuilding)entOwner).hasTouchFlag = false;
    }

    @Override
    public final void onRender(final Actor entOwner)
    {
        final Camera cityState = CityManager.getCityState();
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        cityBuilding.render(cityState);
        cityBuilding.tickLairController();
    }

    @Override
    public final void onUpdate(final Actor entOwner)
    {
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        cityBuilding.ensureLairController();
        cityBuilding.updateLairController();
        cityBuilding.updateHitArea();
    }

    static
    {
    	ResetState.instance = null;
    }
}
