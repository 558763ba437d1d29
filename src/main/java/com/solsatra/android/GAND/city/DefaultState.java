/*
 * Idle state for a CityBuilding after a search. It counts down per-slot timers that return each
 * slot's pedestrian to the city anchor, and it periodically rescans inventory to decide whether
 * the building offers a reward. It also renders a timed intro before the normal view. The three
 * reward sprites are built in onEnter, advanced in onUpdate and drawn in onRender's final phase.
 * Each is only handled while its slot holds a pedestrian whose state is not 4. One shared instance
 * serves all buildings, so per-building data lives on CityBuilding.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.screens.TabbedCharacterScreen;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.gllib.tilemap.AnimationPlayer;

public final class DefaultState extends BaseState {
        /**
         * Row id used with GameBalance table 20 to look up an item type per level; SearchState's
         * reward lookup uses the same 11.
         */
        private static final int[] slotTypes = {11};
        private static DefaultState instance;
        
        /**
         * Switches the building to the shared LairState instance, creating that instance on first
         * use.
         */
        public static void enterDefault(Actor object) {
                CityBuilding cb = (CityBuilding)object;
                if (LairState.instance == null) {
                        LairState.instance = new LairState();
                }
                cb.setState(LairState.instance);
        }

    // singleton
    /////////////////////////////////////////////////////////////////////////////

    public static DefaultState getInstance() {
        if (instance == null) {
            DefaultState.instance = new DefaultState();
        }
        return DefaultState.instance;
    }
    
    // callbacks
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onActiveChanged(Actor actor, boolean flag) {
        // Shows the tabbed character screen on any activation change; the flag is not read.
        TabbedCharacterScreen.getInstance().show(true, false);
    }

    @Override
    public final void onUpdate ( Actor actor) {
        CityBuilding building = (CityBuilding)actor;
        int i;
        int iType;
        int[] reserved, stocked;
        // Each reward sprite animates only while its slot exists and its pedestrian is not in
        // state 4, the same test onRender uses before drawing it.
        if (building.slots != null && building.slots[0] != null && building.slots[0].state != 4) building.rewardSpriteA.advance( FrameTimer.getDelta());
        if (building.slots != null && building.slots[1] != null && building.slots[1].state != 4) building.rewardSpriteB.advance( FrameTimer.getDelta());
        if (building.slots != null && building.slots[2] != null && building.slots[2].state != 4) building.rewardSpriteC.advance( FrameTimer.getDelta());
        for  (i = 0; i < building.slots.length; ++i) {
            // slotCounts, seeded cumulatively by SearchState, fall by frame delta. The frame that
            // takes a count to 0 or below clamps it to 0, clears that pedestrian's target and
            // sends it to anchor point 0 of the current city. A count at 0 is skipped afterwards.
            if (building.slotCounts[i] > 0) {
                building.slotCounts[i] -= FrameTimer.getDelta();
                if (building.slotCounts[i] <= 0) {
                    building.slotCounts[i] =  0;
                    Pedestrian pedestrian = building.slots[i];
                    if (pedestrian != null) {
                        pedestrian.clearTarget();
                        pedestrian.relocate( CityManager.getCurrentCity().getAnchorPoint(0), 100,  1);
                    }
                }
            }
        }
        // rewardLimit accumulates seconds through Log2.accumulate. At 2000 it resets to 0 and
        // inventory is rescanned, so the scan runs periodically rather than every frame.
        building.rewardLimit = Log2.accumulate(building.rewardLimit, FrameTimer.getSeconds());
        if (building.rewardLimit >= 2000) {
            building.rewardLimit =  0;
            stocked = Inventory.getStockCounts();
            reserved = Inventory.getReservedCounts();
            boolean oldReward = building.hasRewardSlot;
            int maxSlots = 0;
            boolean found = false;
            // Types 1 to 16, up to the unlocked level, are checked in order and the scan stops at
            // the first whose table-20 item type is positive with stock plus reserve above 0. For
            // example, at level 3, nothing for type 1 and one reserved item for type 2 give
            // rewardCount 2. No match leaves 0.
            for (iType = 1; !found && iType < 17; ++iType) {
                if (LevelManager.getUnlockedLevel()>=iType) {
                    for (i = 0; !found && i <= 0; ++i) {
                        int iSlotType = GameBalance.getValue(20, slotTypes[i], iType);
                        if (iSlotType > 0 && stocked[iSlotType] + reserved[iSlotType] > 0) {
                            maxSlots = iType;
                            found = true;
                        }
                    }
                }
            }
            building.rewardCount = maxSlots;
            building.hasRewardSlot = found;
            // Acts only on a change: gaining a reward slot applies -boostValue to value 7, and
            // losing it clears hasTouchFlag.
            if (building.hasRewardSlot != oldReward) {
                if (building.hasRewardSlot) {
                    building.adjustValue(7, -building.boostValue);
                } else {
                    building.hasTouchFlag = false;
                }
            }
        }
    }

        @Override
        public final void onRender(Actor actor) {
                Camera cam = CityManager.getCityState();
                CityBuilding building = (CityBuilding)actor;

                // Phase 1, elapsed 0 to 999: alpha fades in under a fixed tint, e.g. 500 gives 500
                // / 1000 * 255 = 127. Each phase rewrites startTime from Log2.advanceTime on the
                // elapsed value and FrameTimer.getScaled(), so in this state the clock moves in
                // onRender.
                if ( TimeUtil.elapsedSince(building.startTime) >= 0 &&  TimeUtil.elapsedSince(building.startTime) < 1000) {
                        building.startTime = TimeUtil.fromTicks( Log2.advanceTime( TimeUtil.elapsedSince(building.startTime), FrameTimer.getScaled() ));
                        int newAlpha = (int) ( TimeUtil.elapsedSince(building.startTime) / 1000.0f * 255.0f ) ;
                        if (newAlpha <= 255) {
                                newAlpha = newAlpha;
                        } else {
                                newAlpha = 255;
                        }
                        building.setAlphaBlend(true);
                        building.setAlphaOnly(true);
                        building.setColorTint(-6737203);
                        building.setAlpha(newAlpha);
                        building.renderCamera(cam);
                } else if ( TimeUtil.elapsedSince(building.startTime) >= 1000 &&  TimeUtil.elapsedSince(building.startTime) < 2000) {
                        building.startTime = TimeUtil.fromTicks( Log2.advanceTime( TimeUtil.elapsedSince(building.startTime), FrameTimer.getScaled() ));
                        // Phase 2, elapsed 1000 to 1999: temp runs from 0 to 1 and the tint rises
                        // from (153, 50, 205), clamped at 242, 180 and 255. For example, temp 0.5
                        // gives red 350 clamped to 242, green 165 and blue 435 clamped to 255.
                        float temp = (TimeUtil.elapsedSince(building.startTime) - 1000.0f) / 1000.0f;
                        int red = (int)Math.abs(153.0f * temp + 242.0f * temp) + 153;
                        int green = (int)Math.abs(temp * 50.0f + temp * 180.0f) + 50;
                        int blue = (int)Math.abs(temp * 255.0f + temp * 205.0f) + 205;
                        red = ((red <= 242) ? red : 242);
                        green = ((green <= 180) ? green : 180);
                        int newColor = ((blue <= 255) ? blue : 255) | (green << 8 | (red << 16 | 0xff000000));
                        building.setAlphaBlend(true);
                        building.setAlphaOnly(true);
                        building.setColorTint(newColor);
                        building.setAlpha(255);
                        building.renderCamera(cam);
                } else if ( TimeUtil.elapsedSince(building.startTime) >= 2000 &&  TimeUtil.elapsedSince(building.startTime) < 5000) {
                        building.startTime = TimeUtil.fromTicks( Log2.advanceTime( TimeUtil.elapsedSince(building.startTime), FrameTimer.getScaled() ));
                        // Phase 3, elapsed 2000 to 4999: the tint keeps phase 2's clamped
                        // 242/180/255 while its alpha byte falls to 0, e.g. 3500 gives 255 - 1500
                        // / 3000 * 255 = 127.
                        int newAlpha = (int)(255.0f - (TimeUtil.elapsedSince(building.startTime) - 2000.0f) / 3000.0f * 255.0f);
                        if (newAlpha < 0) {
                                newAlpha = 0;
                        }
                        building.setAlphaBlend(true);
                        building.setAlphaOnly(false);
                        building.setColorTint(newAlpha << 24 | 0xf20000 | 0xb400 | 0xff);
                        building.renderCamera(cam);
                } else {
                        // Any other elapsed value, negative included, draws the building
                        // unblended. The reward sprites go at the spawn tile of getCityOrPending,
                        // each shifted on x by Log2.jitter(50).
                        building.setAlphaBlend(false);
                        building.renderCamera(cam);
                        MapNode spawn = CityManager.getCityOrPending().getSpawnTile();
                        if (building.slots != null && building.slots[0] != null && building.slots[0].state != 4) {
                                Log2.drawAnimation(building.rewardSpriteA, cam, spawn.pixelX + Log2.jitter(50), spawn.pixelY, 0.0f, 0);
                        }
                        if (building.slots != null && building.slots[1] != null && building.slots[1].state != 4) {
                                Log2.drawAnimation(building.rewardSpriteB, cam, spawn.pixelX + Log2.jitter(50), spawn.pixelY, 0.0f, 0);
                        }
                        if (building.slots != null && building.slots[2] != null && building.slots[2].state != 4) {
                                Log2.drawAnimation(building.rewardSpriteC, cam, spawn.pixelX + Log2.jitter(50), spawn.pixelY, 0.0f, 0);
                        }
                }
        }

    @Override
    public final void onEnter ( Actor actor) {
        CityBuilding building = (CityBuilding)actor;
        building.hasRewardSlot = false;
        // All three sprites use SpriteBank sprite (9, 8) with identical settings; A, B and C pair
        // with slots 0, 1 and 2.
        building.rewardSpriteA =  new AnimationPlayer( SpriteBank.getSprite(9, 8), 0, 0);
        building.rewardSpriteA.play( 0, 1);
        building.rewardSpriteA.setScale(100.0f);
        building.rewardSpriteB =  new AnimationPlayer( SpriteBank.getSprite(9, 8), 0, 0);
        building.rewardSpriteB.play( 0, 1);
        building.rewardSpriteB.setScale(100.0f);
        building.rewardSpriteC =  new AnimationPlayer( SpriteBank.getSprite(9, 8), 0, 0);
        building.rewardSpriteC.play( 0, 1);
        building.rewardSpriteC.setScale(100.0f);
        // MapObject type 19 is created at the building's centre only if less than 4000 has elapsed
        // since startTime on entry.
        if ( TimeUtil.elapsedSince(building.startTime) < 4000L) {
            MapObject.create(19, 1, building.map, building.getCenterX(), building.getCenterY(), true);
        }
    }
        @Override
        public final void onExit(Actor actor) {
                ((CityBuilding)actor).hasTouchFlag = false;
        }
}
