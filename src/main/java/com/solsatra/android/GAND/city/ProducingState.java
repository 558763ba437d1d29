/*
 * Times a building's production run, then moves the building to QueueWaitState. The timer lives in
 * startTime: onExit saves it into endTime and onEnter restores it, so a building that leaves and
 * re-enters resumes its run. On activation the building takes ownership of ScreenManager2, except
 * while that screen is active or a short wait after closing it is still running.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.screens.ScreenManager2;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.camera.Camera;

public final class ProducingState extends BaseState
{
    private static ProducingState instance;
    /**
     * waiting and waitedMs sit on the shared instance, so one wait covers every building in this
     * state.
     */
    private boolean waiting;
    private int waitedMs;

    static
    {
    	ProducingState.instance = null;
    }

    public static ProducingState getInstance()
    {
        if (ProducingState.instance == null) {
        	ProducingState.instance = new ProducingState();
        }
        return ProducingState.instance;
    }

    private void resetWait()
    {
        this.waiting = false;
        this.waitedMs = 0;
    }

    @Override
    public final void onActiveChanged(final Actor entOwner, final boolean value)
    {
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        if (!value)
        {
            if (ScreenManager2.getInstance().isOwner(cityBuilding))
            {
                ScreenManager2.getInstance().clearState();
                // Closing the screen starts the wait, so a reactivation before waitedMs reaches
                // 350 does not reopen the screen at once.
                this.waiting = true;
            } } else if (!ScreenManager2.getInstance().active && !this.waiting)
        {
            ScreenManager2.getInstance().setOwner(cityBuilding);
        }
    }

    @Override
    public final void onEnter(final Actor actor)
    {
    	Log2.log("producing");
        final CityBuilding cityBuilding = (CityBuilding)actor;
        cityBuilding.startTime = cityBuilding.endTime;
        cityBuilding.endTime = TimeUtil.stamp(0L);
        this.resetWait();
    }

    @Override
    public final void onExit(final Actor entOwner)
    {
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        cityBuilding.endTime = cityBuilding.startTime;
    }

    @Override
    public final void onRender(final Actor entOwner)
    {
        final Camera cityState = CityManager.getCityState();
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        cityBuilding.render(cityState);  
        cityBuilding.renderExtras(cityState);
    }

    @Override
    public final void onUpdate(final Actor entOwner)
    {
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        if (this.waiting)
        {
            // getDeltaTicks is added each frame until waitedMs reaches 350, then both fields
            // reset.
            if (this.waitedMs < 350)
            {
                this.waitedMs += FrameTimer.getDeltaTicks();
                Log2.log("Time waiting: " + this.waitedMs);
            }
            else
            {
                this.resetWait();
            }
        }
        // A negative elapsed time moves the building on straight away: startTime is set through
        // stampOffset to the full duration, the state changes and collectFromVisit is called.
        if (TimeUtil.elapsed(cityBuilding.startTime) < 0L)
        {
            cityBuilding.startTime = TimeUtil.stampOffset(cityBuilding.getProductionTime() * 1000);
            cityBuilding.setState(QueueWaitState.getInstance());
            cityBuilding.collectFromVisit();
        }
        else
        {
            cityBuilding.startTime = TimeUtil.stamp(Log2.addElapsed(TimeUtil.elapsed(cityBuilding.startTime), FrameTimer.getFrameDelta()));
            // The run ends when elapsed reaches getProductionTime() seconds, e.g. 30 gives 30000,
            // but not while the map HUD is active on this building; startTime is then pinned to
            // the full duration.
            if (TimeUtil.elapsed(cityBuilding.startTime) >= cityBuilding.getProductionTime() * 1000 && (!cityBuilding.map.hud.active || cityBuilding.map.hud.target != cityBuilding))
            {
                cityBuilding.startTime = TimeUtil.stamp(cityBuilding.getProductionTime() * 1000);
                cityBuilding.setState(QueueWaitState.getInstance());
            }
        }
    }
}
