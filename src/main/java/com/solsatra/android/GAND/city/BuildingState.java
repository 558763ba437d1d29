/*
 * Plays a building's completion sequence and then hands the building to ProducingState. onEnter
 * swaps in a shadow animation, restamps the timer in startTime and sets the phase counter kept in
 * productionRate to 0, and drops any lair controller. onUpdate advances that timer each frame.
 * Phase changes happen in onRender, not onUpdate: phase 0 fades the tint in, phase 1 fades the
 * sprite and shadow out, and phase 2 pays rewards once and switches state, so the sequence
 * finishes only if rendering keeps running.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.screens.ThunderEffect;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.Image;

public final class BuildingState extends BaseState
{
    /**
     * The class has no per-building fields, so all timing and phase data used here lives on the
     * CityBuilding passed in.
     */
    static BuildingState instance;

    @Override
    public final void onActiveChanged(final Actor actor, final boolean active)
    {
    }

    @Override
    public final void onEnter(final Actor actor)
    {
        Analytics.logEvent(41);
        Analytics.setFlag(16, true);
        final CityBuilding cityBuilding = (CityBuilding)actor;
        // The sprite sheet comes from the building's level base and the animation index from
        // BuildingTable.identity of the same id; onExit rebuilds the main sprite from the same
        // pair.
        final int levelBase = BuildingTable.getLevelBase(((CityBuilding)(Actor)cityBuilding).buildingId);
        ((CityBuilding)actor).shadowSprite = new AnimationPlayer(SpriteBank.getSprite(levelBase, 3), 0, 0);
        ((CityBuilding)actor).shadowSprite.play(BuildingTable.identity(((CityBuilding)(Actor)((CityBuilding)actor)).buildingId), -1);
        ((CityBuilding)actor).startTime = TimeUtil.stamp(0L);
        ((CityBuilding)actor).productionRate = 0;
        // Any lair controller is torn down: its leader is queued for detach from the controller's
        // world, then the building's reference is cleared.
        if (((CityBuilding)actor).lairController != null)
        {
            final BattleFormation lairController = ((CityBuilding)actor).lairController;
            lairController.world.detachQueued(lairController.leader);
            ((CityBuilding)actor).lairController = null;
        }
        // Category 5 buildings switch the shared ThunderEffect off when this state is entered.
        if (((CityBuilding)actor).category == 5)
        	ThunderEffect.getInstance().setActive(false);
        MapObject.spawnConstructionEffects(((CityBuilding)actor).map, ((CityBuilding)actor).getCenterX(), ((CityBuilding)actor).getCenterY());
    }

    /**
     * Rebuilds the main sprite, clears spriteLayers and restamps both startTime and endTime with
     * 0; ProducingState.onEnter copies endTime into startTime, so its run begins from this fresh
     * stamp.
     */
    @Override
    public final void onExit(final Actor actor)
    {
    	final CityBuilding cityBuilding = (CityBuilding)actor;
        final Image sprite = SpriteBank.getSprite(BuildingTable.getLevelBase(((CityBuilding)actor).buildingId), 3);
        ((CityBuilding)actor).sprite = new AnimationPlayer(sprite, 0, 0);
        ((CityBuilding)actor).sprite.play(BuildingTable.identity(((CityBuilding)(Actor)cityBuilding).buildingId), -1);
        ((CityBuilding)actor).spriteLayers = null;
        ((CityBuilding)actor).startTime = TimeUtil.stamp(0L);
        ((CityBuilding)actor).endTime = TimeUtil.stamp(0L);
    }

    /**
     * The shadow animation advances by the animation delta, and startTime is rebuilt from its
     * current elapsed value plus the frame delta; the render phases read that timer.
     */
    @Override
    public final void onUpdate(final Actor entOwner)
    {
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        cityBuilding.shadowSprite.update(FrameTimer.getAnimDelta());
        cityBuilding.startTime = TimeUtil.stamp(Log2.addElapsed(TimeUtil.elapsed(cityBuilding.startTime), FrameTimer.getFrameDelta()));
    }

    @Override
    public final void onRender(final Actor entOwner)
    {
        final Camera cityState = CityManager.getCityState();
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        // productionRate is a phase index here; each case bumps it to move on, and a value of 3 or
        // more matches no case, so only the final render runs.
        switch (cityBuilding.productionRate)
        {
            case 0:
                // fade in over the first three seconds
                cityBuilding.setAlphaBlend(true);
                cityBuilding.setAlphaOnly(false);
                // The top byte of the tint grows with elapsed time over 3000 while the lower three
                // bytes stay 0xFF; e.g. elapsed 1500 gives (int)(1500 / 3000 * 255) = 127, so the
                // tint is 127 << 24 | 0xFFFFFF.
                cityBuilding.setColorTint(((int)(TimeUtil.elapsed(((CityBuilding)entOwner).startTime) / 3000.0f * 255.0f) << 24 | 0xFF0000 | 0xFF00 | 0xFF));
                // Past 3000 the tint is set to -1, the phase advances and spriteLayers is cleared
                // before phase 1.
                if (TimeUtil.elapsed(((CityBuilding)entOwner).startTime) > 3000L)
                {
                    cityBuilding.setColorTint(-1);
                    ++cityBuilding.productionRate;
                    cityBuilding.spriteLayers = null;
                    break;
                }
                break;
            case 1:
                cityBuilding.setAlphaBlend(true);
                cityBuilding.setAlphaOnly(true);
                cityBuilding.setColorTint(-1);
                // Sprite alpha falls from 255 over the 2000 after the 3000 mark; e.g. elapsed 4000
                // gives (1 - 1000 / 2000) * 255 = 127. The cap holds it at 255 for elapsed values
                // at or below 3000.
                int n = (int)((1.0f - (TimeUtil.elapsed(((CityBuilding)entOwner).startTime) - 3000.0f) / 2000.0f) * 255.0f);
                if (n > 255)
                {
                    n = 255;
                }
                // The shadow fades at half that speed, over 4000, so at elapsed 4000 it is (1 -
                // 1000 / 4000) * 255 = 191.
                int n2 = (int)((1.0f - (TimeUtil.elapsed(((CityBuilding)entOwner).startTime) - 3000.0f) / 4000.0f) * 255.0f);
                if (n2 > 255)
                {
                    n2 = 255;
                }
                cityBuilding.setAlpha(n);
                // The shadow is pinned to the main sprite's position and drawn with blend mode 4,
                // with n2 as the colour's alpha, before the building itself is rendered below the
                // switch.
                cityBuilding.shadowSprite.setPosition(cityBuilding.sprite.getX(), cityBuilding.sprite.getY());
                GlBatch.setBlendMode(4);
                GlBatch.setColor(255, 255, 255, n2);
                Log2.draw(cityBuilding.shadowSprite);
                // Phase 1 lasts until elapsed passes 7000, which is 4000 after the 3000 mark and
                // matches the shadow fade length.
                if (TimeUtil.elapsed(((CityBuilding)entOwner).startTime) > 7000L)
                {
                    ++cityBuilding.productionRate;
                    break;
                }
                break;
                
            case 2:
            	// The counter is bumped first, so this reward block runs on one frame only; the
            	// next frame sees 3, which matches no case.
            	++cityBuilding.productionRate;
                cityBuilding.shadowSprite.setPosition(cityBuilding.sprite.getX(), cityBuilding.sprite.getY());
                Log2.draw(cityBuilding.shadowSprite);
                cityBuilding.setAlphaBlend(false);
                cityBuilding.setAlphaOnly(false);
                cityBuilding.setAlpha(255);
                // Rewards: the XP bonus rises by 0.1, visits are unlocked, an analytics event is
                // logged, and getCoinAmount is added as inventory item 3 even when it is 0.
                LevelManager.increaseXpBonus(0.1f);
                cityBuilding.isVisitUnlocked = true;
                final int coinAmount = cityBuilding.getCoinAmount();
                Analytics.logEvent(99);
                Inventory.addItem(3, coinAmount);
                if (coinAmount > 0) {
                    // The coin pickup goes on the tile near an offset from the footprint's centre;
                    // e.g. column 10, width 4, row 5, height 2 gives cell (10 + 2 + 1, 5 + 1 - 1)
                    // = (13, 5).
                    final MapNode tileNear = cityBuilding.map.grid.getTileNear(cityBuilding.getTileColumn() + cityBuilding.getWidthTiles() / 2 + 1, cityBuilding.getTileRow() + cityBuilding.getHeightTiles() / 2 - 1);
                    Collectable.spawn(-5, coinAmount, cityBuilding.map.nextId, cityBuilding.map, tileNear, 0, true);
                }
                // ProducingState.onEnter takes its start from endTime, which this class's onExit
                // restamps.
                cityBuilding.setState(ProducingState.getInstance());               
                break;
        }
        // The building is rendered after every phase, so the tint and alpha set above apply to
        // this draw.
        cityBuilding.render(cityState);
        
    }
}
