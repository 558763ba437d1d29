/*
 * Runs two timed actions on a building, each guarded by its own flag. While isRemoving, the timer
 * in startTime counts up to getTimerBonus() seconds and then starts removal. While isHighlighted,
 * maxTimer counts down and sets the alpha; at zero the building produces resources and is removed
 * from the map. When neither runs, activation offers GemPurchaseScreen with a DoneCallback for the
 * building.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.screens.CountdownMenu;
import com.solsatra.android.GAND.screens.GemPurchaseScreen;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.camera.Camera;

public final class TimedProductionState extends BaseState
{
    private static TimedProductionState instance;
    public static final int timeoutOffset;

    static
    {
    	TimedProductionState.instance = null;
        // Computed once at class load as the negation of Log2.toTicks(100) and passed to
        // drawTimerBar.
        timeoutOffset = -Log2.toTicks(100);
    }

    public static TimedProductionState getInstance()
    {
        if (TimedProductionState.instance == null) {
        	TimedProductionState.instance = new TimedProductionState();
        }
        return TimedProductionState.instance;
    }

    @Override
    public final void onActiveChanged(final Actor actor, final boolean active)
    {
        if (active)
        {
            Analytics.logEvent(23);
            final CityBuilding cityBuilding = (CityBuilding)actor;
            // The purchase screen is set up only when neither timed action runs; gemAmount is
            // built from the worker count through stampOffset.
            if (!cityBuilding.isRemoving && !cityBuilding.isHighlighted)
            {
                final GemPurchaseScreen instance = GemPurchaseScreen.getInstance();
                final int n = ((CityBuilding)actor).getWorkerCount();
                final DoneCallback doneCallback = new DoneCallback((CityBuilding)actor);
                instance.gemAmount = TimeUtil.stampOffset(n);
                instance.confirmPanel = doneCallback;
                GemPurchaseScreen.getInstance().activateLayer(true);
            }
            return;
        }
        // Deactivation closes the purchase layer whether or not activation opened it.
        GemPurchaseScreen.getInstance().activateLayer(false);
    }

    @Override
    public final void onOverlay(final Actor actor)
    {
    	// The bar is drawn only during removal, and not while CountdownMenu shows an offer for
    	// this same building.
    	if ((!(CountdownMenu.getCountdownMenu().active && CountdownMenu.getCountdownMenu().offer == actor)) && ((CityBuilding)actor).isRemoving)
        	((CityBuilding)actor).drawTimerBar((int)(TimeUtil.elapsed(((CityBuilding)actor).startTime) / 1000L), ((CityBuilding)actor).getTimerBonus(), TimedProductionState.timeoutOffset, StringTable.formatTime(((CityBuilding)actor).getTimerBonus() * 1000L - TimeUtil.elapsed(((CityBuilding)actor).startTime)));
    }

    @Override
    public final void onRender(final Actor entOwner)
    {
        final Camera cityState = com.solsatra.android.GAND.balance.CityManager.getCityState();
        ((CityBuilding)entOwner).render(cityState);
    }

    @Override
    public final void onUpdate(final Actor entOwner)
    {
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        if (cityBuilding.isRemoving)
        {
            cityBuilding.startTime = TimeUtil.stamp(Log2.addElapsed(TimeUtil.elapsed(((CityBuilding)entOwner).startTime), FrameTimer.getFrameDelta()));
            // E.g. a timer bonus of 20 ends at elapsed 20000; startTime is pinned there, the flag
            // is cleared and startRemoval runs with true and 300.
            if (TimeUtil.elapsed(((CityBuilding)entOwner).startTime) >= ((CityBuilding)(Actor)((CityBuilding)entOwner)).getTimerBonus() * 1000)
            {
                ((CityBuilding)entOwner).startTime = TimeUtil.stamp(1000 * ((CityBuilding)entOwner).getTimerBonus());
                ((CityBuilding)entOwner).setRemoving(false);
                ((CityBuilding)entOwner).startRemoval(true, 300);
            }
        }
        if (cityBuilding.isHighlighted)
        {
            // maxTimer is passed with Log2.divideBy(deltaTicks, 2) to Log2.decrease, and the
            // result is stored through setTimer.
            cityBuilding.setTimer(Log2.decrease(cityBuilding.maxTimer, Log2.divideBy(FrameTimer.getDeltaTicks(), 2)));
            // Alpha follows maxTimer on a 2500 scale: 2500 gives 255, and 1250 gives 255 * 1250 /
            // 2500 = 127 in integer maths.
            cityBuilding.setAlpha(255 * cityBuilding.maxTimer / 2500);
            // At zero or below, resources are produced, event 44 is logged if an overlay is open,
            // the timer is zeroed and the unit is removed from its map.
            if (cityBuilding.maxTimer <= 0)
            {
                cityBuilding.produceResources();
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                if (CityManager.isOverlayOpen())
                {
                    Analytics.logEvent(44);
                }
                cityBuilding.setTimer(0);
                cityBuilding.map.removeUnit(cityBuilding);
            }
        }
    }
}
