/*
 * Draws a building that has no timed behaviour: each render draws the building and then its extras
 * with the city camera.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.camera.Camera;

public final class IdleState2 extends BaseState {
	 private static IdleState2 instance;

	    public static IdleState2 getInstance()
	    {
	        if (IdleState2.instance == null)
	            IdleState2.instance = new IdleState2();
	        return IdleState2.instance;
	    }

	    /**
	     * Activation changes have no effect in this state.
	     */
	    @Override
	    public final void onActiveChanged(Actor entOwner, boolean value)
	    {
	    }

	    @Override
	    public final void onRender(Actor entOwner)
	    {
	        Camera cityState = CityManager.getCityState();
	        CityBuilding cityBuilding = (CityBuilding)entOwner;
	        cityBuilding.render(cityState);
	    	
	        cityBuilding.renderExtras(cityState);
	    }
}
