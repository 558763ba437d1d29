/*
 * Runs a countdown of getAccountingValue() seconds on a building, then moves the building to
 * FogRevealState. On entry the old sprite becomes the shadow, and a new sprite from the same sheet
 * is created at the building's position. A progress effect object and a footprint animation are
 * also added. Each update advances the timer in startTime and pulses the alpha; once time is up,
 * the timer is pinned to its end and the state changes. While SpeedUpScreen shows this building,
 * onOverlay draws no timer bar, and onExit closes that screen.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.screens.SpeedUpScreen;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.tilemap.AnimationPlayer;

public final class CountdownState2 extends BaseState
{
    private static CountdownState2 instance = null;
    /**
     * Computed once at class load as the negation of Log2.toTicks(200) and passed to drawTimerBar.
     */
    public static final int timeoutOffset;

    static
    {
        timeoutOffset = -Log2.toTicks(200);
    }

    /**
     * Compares elapsed time with the duration in seconds times 1000; e.g. an accounting value of
     * 60 is up once elapsed reaches 60000.
     */
    private static boolean isTimeUp(final CityBuilding entOwner)
    {
        boolean timeUp;
        if (TimeUtil.elapsed(entOwner.startTime) >= 1000 * entOwner.getAccountingValue())
            timeUp = true;
        else
            timeUp = false;
        return timeUp;
    }

    public static CountdownState2 getInstance()
    {
        if (CountdownState2.instance == null)
            CountdownState2.instance = new CountdownState2();
        return CountdownState2.instance;
    }

    @Override
    public final void onEnter(final Actor entOwner)
    {
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        cityBuilding.startTime = TimeUtil.stamp(0L);
        cityBuilding.setAlphaOnly(true);
        cityBuilding.setAlpha(50);
        cityBuilding.shadowSprite = cityBuilding.sprite;
        cityBuilding.sprite = new AnimationPlayer(cityBuilding.sprite.getSheet(), cityBuilding.getX(), cityBuilding.getY());
        cityBuilding.sprite.play(BuildingTable.identity(cityBuilding.buildingId), -1);
        ((CityBuilding)entOwner).progressEffect = MapObject.createAtCell(35, -1, ((CityBuilding)entOwner).map, ((CityBuilding)entOwner).map.grid.getTile(((CityBuilding)entOwner).getTileColumn() + ((CityBuilding)entOwner).getWidthTiles() / 2, ((CityBuilding)entOwner).getTileRow() + ((CityBuilding)entOwner).getHeightTiles() / 2), true);
    	// After the progress effect object of type 35 is created on the footprint's centre tile
    	// (column + width / 2, row + height / 2), a footprint animation is added on overlay 1.
    	cityBuilding.footprintSprite= new AnimationPlayer(SpriteBank.getSprite(1, 8), 0, 0);
    	cityBuilding.footprintSprite.play(23, -1);
    	cityBuilding.footprintSprite.setOverlay(1);
        Analytics.logEvent(107);
    }

    @Override
    public final void onExit(final Actor entOwner)
    {
    	if(SpeedUpScreen.getInstance().active && SpeedUpScreen.getInstance().queueItem == entOwner)
    		SpeedUpScreen.getInstance().closeDialog();
    }

    @Override
    public final void onUpdate(final Actor entOwner)
    {
        // While time remains, the timer advances and alpha moves by zOrder * 100 * frameTime *
        // 0.625 / 1000 per frame. zOrder flips to +1 at exactly 50 and to -1 at exactly 150, and
        // the clamp to 50..150 makes those exact values reachable. E.g. a frame time of 16 gives a
        // step of 1.
        if (!isTimeUp((CityBuilding)entOwner))
        {
            ((CityBuilding)entOwner).startTime = TimeUtil.stamp(Log2.addElapsed(TimeUtil.elapsed(((CityBuilding)entOwner).startTime), FrameTimer.getFrameDelta()));
            // the alpha pulses between 50 and 150
            if (((CityBuilding)entOwner).getAlpha() == 50)
            {
                ((CityBuilding)entOwner).zOrder = 1;
            }
            else if (((CityBuilding)entOwner).getAlpha() == 150)
            {
                ((CityBuilding)entOwner).zOrder = -1;
            }
            ((CityBuilding)entOwner).setAlpha(Log2.clamp((int)(((CityBuilding)entOwner).getAlpha() + ((CityBuilding)entOwner).zOrder * 100 * (GLLib.getFrameTime() * 0.625F / 1000.0f)), 50, 150));
        }
        // This check is repeated after the advance, so the change happens on the frame the time
        // runs out. startTime is pinned to the full duration, and FogRevealState's shared instance
        // is created on first use.
        if (isTimeUp((CityBuilding)entOwner))
        {
            ((CityBuilding)entOwner).startTime = TimeUtil.stamp(((CityBuilding)entOwner).getAccountingValue() * 1000);
            if (FogRevealState.instance == null)
                FogRevealState.instance = new FogRevealState();
            ((CityBuilding)entOwner).setState(FogRevealState.instance);
        }
    }

    @Override
    public final void onRender(final Actor entOwner)
    {
        final Camera cityState = CityManager.getCityState();
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        // x and y are read before overlapsWith and render and written back into position
        // afterwards, so any position change those calls make is undone.
        final int x = cityBuilding.getX();
        final int y = cityBuilding.getY();
        cityBuilding.overlapsWith(CityManager.getCityState(), true);
        cityBuilding.render(cityState);
        final Position position = cityBuilding.position;
        position.x = x;
        position.y = y;
    }

    @Override
    public final void onOverlay(final Actor entOwner)
    {
    	// Bar inputs are whole elapsed seconds, total seconds, timeoutOffset and the formatted
    	// remaining milliseconds; e.g. a total of 60 with 15000 elapsed passes 15, 60 and a format
    	// of 45000.
    	if(!SpeedUpScreen.getInstance().active || SpeedUpScreen.getInstance().queueItem != entOwner)
    		((CityBuilding)entOwner).drawTimerBar((int)(TimeUtil.elapsed(((CityBuilding)entOwner).startTime) / 1000L), ((CityBuilding)entOwner).getAccountingValue(), CountdownState2.timeoutOffset, StringTable.formatTime(((CityBuilding)entOwner).getAccountingValue() * 1000L - TimeUtil.elapsed(((CityBuilding)entOwner).startTime)));
    }
}
