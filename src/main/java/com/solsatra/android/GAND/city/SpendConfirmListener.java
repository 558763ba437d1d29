/*
 * Listener for FogRubState's leader-unit dialog. Opening it logs event 31 and pans the city camera
 * to that unit's center; closing it logs event 29.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class SpendConfirmListener implements StateListener
{

    /**
     * Captured when FogRubState builds the dialog, so onOpen pans to the unit found at that
     * moment.
     */
    private CityManager level;
    private CityBuilding actor;

    SpendConfirmListener(FogRubState flag, CityManager level, CityBuilding actor)
    {
        this.level = level;
        this.actor = actor;
    }

    @Override
    public final void onClose()
    {
        Analytics.logEvent(29);
    }

    @Override
    public final void onOpen()
    {
        Analytics.logEvent(31);
        CityManager map = level;
        CityBuilding workerUnit = actor;
        Camera camera = map.camera;
        camera.moveToTarget(workerUnit.getCenterX(), workerUnit.getCenterY(), 200, -1, 0);
    }
}
