/*
 * Runs a lair building while it is active. On entry it sends up to three characters toward the
 * building and creates one reward animation per slot. Each update advances a slot's reward
 * animation once its character is in state 4. When every slot is empty or arrived, the update runs
 * the building's timer, and once the timer reaches its total the building switches to the shared
 * SearchState. Rendering draws the building and, for arrived characters, the reward animations at
 * the spawn tile; the overlay draws the timer bar and building info.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.screens.ChallengeScreen;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.tilemap.AnimationPlayer;

public final class LairState extends BaseState {
    static LairState instance;

    /**
     * Looks up a character id from balance value 20 for typeId and the building's production rate,
     * and returns null when the id is negative. Otherwise it marks the character to exit, sends it
     * off, and posts event 123 with its type.
     */
    private static Pedestrian spawnCharacter(int typeId, CityBuilding building) {
        CityManager world = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        int charId = GameBalance.getValue(20, typeId, building.productionRate);
        Pedestrian character = world.findBuildingByType(charId);
        if (charId < 0) {
            character = null;
        } else {
            character.exitPending = true;
            MapNode spawnCell = world.getSpawnTile();
            world.screenToTile(character.getX(), character.getY());
            // If the pathfinder cannot reach the spawn tile from the view cell, the character goes
            // to the spawn tile itself. If it can, the character goes to the cell one column left
            // of and three rows below the building.
            if (!world.pathFinder.canReach(world.getCell(world.viewX, world.viewY), spawnCell)) {
                if (spawnCell == null) {
                    Log2.log("ERROR - LairStateActove.CharacterGo no enter pos");
                } else {
                    character.moveTo(spawnCell, 100, 1);
                }
            } else {
                character.moveTo(world.grid.getCell(building.getTileColumn() - 1, building.getTileRow() + 3), 200, 1);
            }
            CatalogHolder.instance.post(123, character.characterType, -1, -1, -1);
        }
        return character;
    }

    /**
     * True when each slot of the current city's special unit is empty or holds a character in
     * state 4. The loop stops at the first slot that is neither.
     */
    public static boolean allArrived() {
        CityManager world = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        CityBuilding building = world.getSpecialUnit();
        boolean allArrived = true;
        for (int i = 0; allArrived && i < building.slots.length; ++i) {
            Pedestrian character = building.slots[i];
            allArrived = character == null || character.state == 4;
        }
        return allArrived;
    }

    @Override
    public final void onActiveChanged(Actor source, boolean activated) {
        CityBuilding building = (CityBuilding)source;
        ChallengeScreen.getInstance().showMode(false, building.productionRate);
    }

    @Override
    public final void onEnter(Actor source) {
        CityBuilding building = (CityBuilding)source;
        // Slots 0 to 2 take the characters for types 5, 7 and 9. A slot stays null when
        // spawnCharacter finds no id.
        building.slots[0] = LairState.spawnCharacter(5, building);
        building.slots[1] = LairState.spawnCharacter(7, building);
        building.slots[2] = LairState.spawnCharacter(9, building);
        // Each reward animation plays animation 0 with count 1 at scale 100. It only advances once
        // its slot's character arrives, so it starts playing from then.
        building.rewardSpriteA = new AnimationPlayer(SpriteBank.getImage(9, 8), 0, 0);
        building.rewardSpriteA.play(0, 1);
        building.rewardSpriteA.setScale(100.0f);
        building.rewardSpriteB = new AnimationPlayer(SpriteBank.getImage(9, 8), 0, 0);
        building.rewardSpriteB.play(0, 1);
        building.rewardSpriteB.setScale(100.0f);
        building.rewardSpriteC = new AnimationPlayer(SpriteBank.getImage(9, 8), 0, 0);
        building.rewardSpriteC.play(0, 1);
        building.rewardSpriteC.setScale(100.0f);
    }

    @Override
    public final void onExit(Actor source) {
        Log2.log("LairStateActive.Exit");
    }

    @Override
    public final void onUpdate(Actor source) {
        CityBuilding building = (CityBuilding)source;
        // The length checks cover buildings with fewer than three slots.
        if (building.slots.length > 0 && building.slots[0] != null && building.slots[0].state == 4) {
            building.rewardSpriteA.advance(FrameTimer.getFrameDelta());
        }
        if (building.slots.length >= 2 && building.slots[1] != null && building.slots[1].state == 4) {
            building.rewardSpriteB.advance(FrameTimer.getFrameDelta());
        }
        if (building.slots.length >= 3 && building.slots[2] != null && building.slots[2].state == 4) {
            building.rewardSpriteC.advance(FrameTimer.getFrameDelta());
        }
        boolean allArrived = true;
        for (int i = 0; allArrived && i < building.slots.length; ++i) {
            allArrived = building.slots[i] == null || building.slots[i].state == 4;
        }
        if (allArrived) {
            // storageLimit accumulates elapsed ticks toward storageCount, and the overlay shows
            // the difference as remaining time. At 9000 of 10000 it formats 1000.
            building.storageLimit = Log2.accumulate(building.storageLimit, FrameTimer.getTickDelta());
            if (building.storageLimit >= building.storageCount) {
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                if (CityManager.isOverlayOpen()) {
                    Analytics.logEvent(44);
                }
                CityBuilding lb = building;
                // SearchState is created on first use and then shared by every building.
                if (SearchState.instance == null) {
                    SearchState.instance = new SearchState();
                }
                lb.setState(SearchState.instance);
                // Closes the challenge screen if it is still showing when the lair finishes.
                if (ChallengeScreen.getInstance().active) {
                    ChallengeScreen.getInstance().closeScreen(false);
                }
            }
        }
    }

    @Override
    public final void onRender(Actor source) {
        MapNode spawnCell = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getSpawnTile();
        Camera camera = com.solsatra.android.GAND.balance.CityManager.getCityState();
        CityBuilding building = (CityBuilding)source;
        building.render(camera);
        if (building.slots.length > 0 && building.slots[0] != null && building.slots[0].state == 4) {
            // Log2.random(50) is drawn again each frame, so the horizontal offset from the spawn
            // tile changes from frame to frame.
            Log2.draw(building.rewardSpriteA, camera, spawnCell.pixelX + Log2.random(50), spawnCell.pixelY, 0.0f, 0);
        }
        if (building.slots.length >= 2 && building.slots[1] != null && building.slots[1].state == 4) {
            Log2.draw(building.rewardSpriteB, camera, spawnCell.pixelX + Log2.random(50), spawnCell.pixelY, 0.0f, 0);
        }
        if (building.slots.length >= 3 && building.slots[2] != null && building.slots[2].state == 4) {
            Log2.draw(building.rewardSpriteC, camera, spawnCell.pixelX + Log2.random(50), spawnCell.pixelY, 0.0f, 0);
        }
    }

    @Override
    public final void onOverlay(Actor source) {
        CityBuilding building = (CityBuilding)source;
        building.drawTimerBar(building.storageLimit, building.storageCount, building.boostValue, StringTable.formatTime(building.storageCount - building.storageLimit));
        CatalogHolder.drawBuildingInfo(building);
    }
}
