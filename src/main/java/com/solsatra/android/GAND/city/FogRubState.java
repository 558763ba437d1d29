/*
 * Drives a fog-covered CityBuilding that the player clears by holding a finger on it. Each fog
 * type is looked up by building type in fogData, and the matching row index is cached in the
 * building's workerCount. onEnter uses that index to build the sprite layers, computeBoundingBox
 * to size them, and spawnFog to place the building left behind. onActiveChanged opens a dialog or
 * the purchase screen when the fog is tapped. onUpdate fills activeTimer up to 1500 while the
 * finger rubs and drains it otherwise, while the map's shared fogItem follows the finger. While
 * isHighlighted it counts maxTimer down and then replaces the fog with its spawned building.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.PurchaseScreen2;
import com.solsatra.android.GAND.screens.SpeedUpScreen;
import com.solsatra.android.GAND.screens.ThunderEffect;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.tilemap.AnimationPlayer;

public final class FogRubState extends BaseState
{
    /**
     * Vertical offset handed to drawTimerBar in onOverlay.
     */
    private static            int timeoutOffset   = -Log2.scale(100);
    private static FogRubState                    instance;
    // Per fog type: type id, tile column and row offsets, spawned fog's sprite bank, frame and level,
    // then one six-value record per sprite layer.
    private static int[][] fogData           = { {5,
                                                  1,
                                                  1,
                                                  0,
                                                  0,
                                                  1,
                                                  0,
                                                  0,
                                                  3,
                                                  0,
                                                  3,
                                                  0,
                                                  0,
                                                  0,
                                                  3,
                                                  0,
                                                  4,
                                                  1,
                                                  0,
                                                  0,
                                                  3,
                                                  0,
                                                  5,
                                                  1,
                                                  0,
                                                  0,
                                                  9,
                                                  0,
                                                  16,
                                                  1,
                                                  0,
                                                  0,
                                                  3,
                                                  0,
                                                  6,
                                                  1},
                                                  {
                                                  7,
                                                  0,
                                                  0,
                                                  3,
                                                  10,
                                                  7
                                                  },
                                                  {
                                                  8,
                                                  2,
                                                  2,
                                                  0,
                                                  9,
                                                  12,
                                                  0,
                                                  3,
                                                  3,
                                                  0,
                                                  9,
                                                  0,
                                                  0,
                                                  3,
                                                  3,
                                                  0,
                                                  39,
                                                  1,
                                                  0,
                                                  3,
                                                  9,
                                                  2,
                                                  1,
                                                  1
                                                  },
                                                  {
                                                  9,
                                                  3,
                                                  3,
                                                  0,
                                                  29,
                                                  13,
                                                  0,
                                                  3,
                                                  3,
                                                  0,
                                                  29,
                                                  0,
                                                  0,
                                                  3,
                                                  3,
                                                  0,
                                                  42,
                                                  1,
                                                  0,
                                                  3,
                                                  9,
                                                  3,
                                                  3,
                                                  1
                                                  },
                                                  {
                                                  10,
                                                  2,
                                                  2,
                                                  0,
                                                  23,
                                                  14,
                                                  0,
                                                  3,
                                                  3,
                                                  0,
                                                  23,
                                                  0,
                                                  0,
                                                  3,
                                                  3,
                                                  0,
                                                  41,
                                                  1,
                                                  0,
                                                  3,
                                                  9,
                                                  0,
                                                  2,
                                                  1
                                                  },
                                                  {
                                                  11,
                                                  3,
                                                  1,
                                                  0,
                                                  11,
                                                  15,
                                                  0,
                                                  3,
                                                  3,
                                                  0,
                                                  11,
                                                  0,
                                                  0,
                                                  3,
                                                  3,
                                                  0,
                                                  40,
                                                  1,
                                                  0,
                                                  3,
                                                  9,
                                                  1,
                                                  0,
                                                  1
                                                  }
                                                  };
    /**
     * Indexed in step with the fogData rows: each entry is the state that a building made by
     * spawnFog starts in. Row 1 (type 7) gets DefaultState and every other row gets RecoverState,
     * so both arrays must keep the same length and order. These getInstance calls run during this
     * class's static initialization.
     */
    private static BaseState[] fogStates        = { RecoverState.getInstance(),
                                                  DefaultState.getInstance(),
                                                  RecoverState.getInstance(),
                                                  RecoverState.getInstance(),
                                                  RecoverState.getInstance(),
                                                  RecoverState.getInstance(),
                                                  };

    /**
     * Writes into aOutBox the union of the sprite boxes of every fog layer, placed at the fog's
     * anchor tile. findFogIndex runs first and refreshes workerCount from the building's type;
     * with no matching row the box becomes all zeros.
     */
    public static void computeBoundingBox(CityBuilding building, int[] aOutBox)
    {
        findFogIndex(building);
        Log2.log("GetOverAnimsBoundingBox() - m_iFogDataIndex:" + building.workerCount);

        if (building.workerCount < 0)
        {
            aOutBox[0] = (aOutBox[1] = (aOutBox[2] = aOutBox[3] = 0));
            return;
        }
        int[] aFogData = fogData[building.workerCount];

        // Log2.scratch is a shared buffer that getSpriteBox overwrites for each layer, so callers
        // must not expect its contents to survive this call.
        int[] aBBox = Log2.scratch;
        // tileToScreen reports its result through map.cellX and cellY, which are read right after.
        building.map.tileToScreen(building.getTileColumn() + fogData[building.workerCount][1], building.getTileRow() + fogData[building.workerCount][2]);

        int iScreenX = building.map.cellX;
        int iScreenY = building.map.cellY;
        // Records start at multiples of 6. Fields 1 and 2 select the sprite from SpriteBank, and
        // field 4 is passed to getSpriteBox. Only box entries 0 and 1 are shifted to screen space.
        // A row with no records (type 7) leaves aOutBox as it was passed in.
        for (int i = 6; i < aFogData.length; i += 6)
        {
            Log2.getSpriteBox(SpriteBank.getSprite(aFogData[(i + 1)], aFogData[(i + 2)]), aFogData[(i + 4)], aBBox);
            aBBox[0] += iScreenX;
            aBBox[1] += iScreenY;
            // The first record seeds the output box, and each later one grows it with unionBox.
            if (i == 6)
            {
                aOutBox[0] = aBBox[0];
                aOutBox[1] = aBBox[1];
                aOutBox[2] = aBBox[2];
                aOutBox[3] = aBBox[3];
            }
            else {
                    Log2.unionBox(aOutBox, aBBox);
            }
        }
    }

    /**
     * Creates the building that replaces the fog from the header values of the row cached in
     * workerCount, so findFogIndex must already have run (onEnter does this). Returns null for a
     * building with no fog row.
     */
    public static CityBuilding spawnFog(CityBuilding forBuilding)
    {
        if (forBuilding.workerCount < 0) {
                return null;
        }
        int spriteBankId = fogData[forBuilding.workerCount][3];
        int spriteBankFrameId = fogData[forBuilding.workerCount][4];
        int iLevel = fogData[forBuilding.workerCount][5];
        int iColumn = fogData[forBuilding.workerCount][1];
        int iRow = fogData[forBuilding.workerCount][2];

        CityManager map = forBuilding.map;
        CityBuilding b = CityBuilding.create(spriteBankId, spriteBankFrameId, map, iLevel);
        DmkOnline.refreshStandardProfile(b);

        // Uses the same tile offset from the fog as onEnter and computeBoundingBox, so the new
        // building lands where the fog's layers were anchored.
        map.tileToScreen(forBuilding.getTileColumn() + iColumn, forBuilding.getTileRow() + iRow);
        b.setPosition(map.cellX, map.cellY);

        // The building is registered both as an entity and through addAndTrack before its state is
        // set.
        map.addEntity(b);
        map.addAndTrack(b);

        b.setState(fogStates[forBuilding.workerCount]);
        b.applyBaseLayers();
        // The new building is hidden while the shop still lists its item as purchasable.
        int iShopType = ShopManager.getCategoryType(b.category);
        int iIndex = ShopManager.findIndexByItemId(iShopType, b.buildingId);
        if (ShopManager.isPurchasable(iShopType, iIndex)) {
                b.visible = false;
        }
        return b;
    }

    /**
     * Scans fogData for the first row whose value 0 equals the building's type and stores that row
     * index in workerCount, or -1 when no row matches. The loop condition stops at the first
     * match. Returns the same object cast to CityBuilding.
     */
    private static CityBuilding findFogIndex(Actor g_body)
    {
        CityBuilding b = (CityBuilding)g_body;
        int iType = b.type;
        b.workerCount = -1;
        for (int i = 0; (b.workerCount < 0) && (i < fogData.length); i++) {
                if (fogData[i][0] == iType) {
                b.workerCount = i;
                }
        }
        return b;
    }

    public static FogRubState getInstance() {
            if (instance == null) {
        instance = new FogRubState();
        }
        return instance;
    }

    @Override
    public final void onActiveChanged(Actor g_body, boolean bActive)
    {
        // Deactivation only closes the purchase screen.
        if (!bActive) {
        PurchaseScreen2.getInstance().activateLayer(false);
        return;
        }
        // Activation checks three cases in order. A building not next to a road gets an info
        // dialog. A city with a leader unit gets a dialog whose listener pans to that unit.
        // Otherwise the purchase screen opens for this building.
        if (!((CityBuilding)g_body).isNextToRoad())
        {
            Analytics.logEvent(33);

            ScreenManager.showDialog(StringTable.getString(32913), StringTable.getString(32972), null, new PromptListener(this), new CancelAdapter(this));

            return;
        }
        CityBuilding building = (CityBuilding)g_body;
        CityManager city = building.map;

        CityBuilding workerUnit = city.findLeaderUnit();
        if (workerUnit != null)
        {
            Analytics.logEvent(33);

            ScreenManager.showDialog(StringTable.getString(32914), StringTable.getString(32972), null, new SpendConfirmListener(this, city, workerUnit), new DeclineAdapter(this));
        }
        else
        {
            PurchaseScreen2 screen = PurchaseScreen2.getInstance();
            screen.item = building;
            screen.refreshPrice();
            screen.item.isFlashing = true;

            screen.activateLayer(true);
            screen.refreshPrice();

            // Component 5 is enabled explicitly each time the screen opens, after refreshPrice has
            // run a second time with the layer active.
            screen.getComponent(5).setEnabled(true);

            Camera camera = com.solsatra.android.GAND.balance.CityManager.getCityState();
            building.pendingX = camera.worldToScreenX(InputState.getTouchX());
            building.pendingY = camera.worldToScreenY(InputState.getTouchY());
        }
    }

    @Override
    public final void onEnter(Actor g_actor)
    {
        CityBuilding building = (CityBuilding)g_actor;
        findFogIndex(g_actor);
        if (building.workerCount >= 0)
        {
            // Layer count uses (length - 6) / 6, matching the 6-wide records read below. With 24
            // values this gives 3 layers, and the loop below also writes 3.
            building.setSpriteLayerCount((fogData[building.workerCount].length - 6) / 6);

            int iColumn = fogData[building.workerCount][1];
            int iRow = fogData[building.workerCount][2];

            building.map.tileToScreen(iColumn + building.getTileColumn(), iRow + building.getTileRow());
            // The offset is the fog anchor's screen position minus the building's position. For
            // example, an anchor at (320, 200) and a building at (300, 180) give (20, 20).
            building.setOffset(building.map.cellX - building.getX(), building.map.cellY - building.getY());
            // i steps through the 6-wide records while iLayerInner counts them; fields 1 to 5 of
            // each record go to setLayerData in order.
            for (int i = 6, iLayerInner = 0; i < fogData[building.workerCount].length; i += 6, iLayerInner++) {
                building.setLayerData(iLayerInner, fogData[building.workerCount][(i + 1)], fogData[building.workerCount][(i + 2)], fogData[building.workerCount][(i + 3)], fogData[building.workerCount][(i + 4)], fogData[building.workerCount][(i + 5)]);
            }
        }
        else
        {
            // Without a fog row, only spriteSet 1 gets extra layers: two of them, with layer 1's
            // fourth argument chosen by Log2.randomInt(0, 2).
            if (building.spriteSet == 1)
            {
                building.setSpriteLayerCount(2);
                building.setLayerData(1, 2, 9, 1, Log2.randomInt(0, 2), 1);
            }
        }
        // Each entry creates a fresh footprint player from sprite bank 1, frame 0, and starts
        // animation 3; onOverlay draws it and onUpdate advances it.
        building.footprintSprite = new AnimationPlayer(SpriteBank.getSprite(1, 0), 0, 0);

        building.footprintSprite.play(3, -1);

        // Type 5 switches ThunderEffect on here and onExit switches it off; onUpdate feeds it a
        // volume for the same type in between.
        if (building.type == 5) {
            ThunderEffect.getInstance().setActive(true);
        }
    }

    @Override
    public final void onExit(Actor g_actor)
    {
        if (((CityBuilding)g_actor).type == 5) {
            ThunderEffect.getInstance().setActive(false);
        }
    }

    @Override
    public final void onOverlay(Actor g_actor)
    {
        // Nothing is drawn while visiting another city, matching onUpdate.
        if (TycoonGameState.isVisiting()) {
            return;
        }
        Camera camera = com.solsatra.android.GAND.balance.CityManager.getCityState();

        CityBuilding building = (CityBuilding)g_actor;
        // The overlay is drawn only while active and not in the highlighted removal phase.
        if ((building.isActive) && (!building.isHighlighted))
        {
            int iNewWidth = 100;
            // Positions are taken relative to the camera origin (worldToScreen of 0) and then
            // scaled by zoom.
            int iLeft = camera.scaleByZoom(building.getCenterX() - camera.worldToScreenX(0));
            int iBottom = camera.scaleByZoom(building.getY() - camera.worldToScreenY(0));

            // Only category 2, id 1 shifts the footprint left, by scaleOffset(100).
            int m = building.category == 2 && building.buildingId == 1 ? Log2.scaleOffset(iNewWidth) : 0;

            building.footprintSprite.setPosition(iLeft - m, iBottom);
            // The footprint shows only while activeTimer is 0, that is, before rubbing starts or
            // after progress has fully drained.
            if (building.activeTimer == 0) {
                building.footprintSprite.draw();
            }
            // The progress bar shows activeTimer out of 1500, the same cap that onUpdate uses. It
            // is skipped only when SpeedUpScreen is active for this very building.
            if ((!SpeedUpScreen.getInstance().active) || (SpeedUpScreen.getInstance().queueItem != g_actor)) {
                    building.drawTimerBar(building.activeTimer, 1500, timeoutOffset, null);
            }
        }
    }

    @Override
    public final void onRender(Actor g_body)
    {
        Camera camera = com.solsatra.android.GAND.balance.CityManager.getCityState();

        CityBuilding building = (CityBuilding)g_body;

        // highlightColor is set in onUpdate from rubbing progress, so the tint's alpha rises as
        // activeTimer fills.
        g_body.setColorTint(building.highlightColor.color);
        // Blend flags are turned on only around this render call and cleared right after it, so
        // they are not left set once this building has drawn.
        if (building.isActive)
        {
            building.setAlphaBlend(true);
            if (building.isHighlighted) {
                    building.setAlphaOnly(true);
            }
        }
        building.render(camera);
        if (building.isActive)
        {
            building.setAlphaBlend(false);
            if (building.isHighlighted) {
                    building.setAlphaOnly(false);
            }
        }
    }

    @Override
    public final void onUpdate(Actor g_actor)
    {
        // Visiting a city turns off all fog logic, including thunder volume and rubbing.
        if (TycoonGameState.isVisiting()) {
            return;
        }
        CityBuilding building = (CityBuilding)g_actor;

        // Type 5 is fogData row 0, so workerCount is valid here. ThunderEffect gets the screen box
        // of layer 0 at the fog anchor node; when the grid has no node there, anchor point 14 is
        // used instead.
        if (building.type == 5)
        {
            int iColumn = fogData[building.workerCount][1];
            int iRow = fogData[building.workerCount][2];
            MapNode aPoint = building.map.grid.getNodeAt(iColumn + building.getTileColumn(), iRow + building.getTileRow());
            if (aPoint == null) {
                    aPoint = building.map.getAnchorPoint(14);
            }
            int iScreenX = aPoint.pixelX;
            int iScreenY = aPoint.pixelY;

            // The box lands in Log2.scratch, and entries 0 and 1 are then moved by the node's
            // pixel position.
            building.spriteLayers[0].getSheet().draw(Log2.scratch, 0, building.spriteLayers[0].getFrame(), 0, 0);

            Log2.scratch[0] += iScreenX;
            Log2.scratch[1] += iScreenY;
            ThunderEffect.getInstance().updateVolumeFromCamera(Log2.scratch[0], Log2.scratch[1], Log2.scratch[2], Log2.scratch[3]);
        }
        // Removal phase: maxTimer counts down and drives alpha = maxTimer * 255 / 2500, so 1250
        // gives 127. The branch returns on every frame, so no rubbing runs while the building is
        // highlighted.
        if (building.isHighlighted)
        {
            int iBlinkTime = 2500;
            building.setMaxTimer(Log2.reduceByTime(building.maxTimer, FrameTimer.getTimerDelta()));
            building.setAlpha(building.maxTimer * 255 / iBlinkTime);
            // At 0 the fog unit leaves the map and the camera lock set during rubbing is released.
            // The replacement from spawnFog is then added, followed by a task advance and a save
            // request.
            if (building.maxTimer <= 0)
            {
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                boolean overlayOpen = CityManager.isOverlayOpen();
                if (overlayOpen) {
                    Analytics.logEvent(44);
                }
                building.setMaxTimer(0);

                building.map.removeUnit(building);
                building.map.refreshPositions();

                building.map.touchUnits();

                Camera camera = building.map.camera;
                camera.setLocked(false);

                spawnFog(building);

                TaskTracker.get().advance(4, 1);

                RmsManager.requestSave();
            }
            return;
        }
        if (building.isActive)
        {
            // timerTarget drains toward 0 and is clamped there, so it never goes negative.
            if (building.timerTarget > 0)
            {
                building.timerTarget = Log2.reduceByTime(building.timerTarget, FrameTimer.getTimerDelta());
                if (building.timerTarget <= 0) {
                    building.timerTarget = 0;
                }
            }
            boolean isFinger = InputState.isDown();

            MapObject fogItem = building.map.fogItem;

            // Rubbing is blocked while any of these layers is active or the top layer is modal.
            boolean isHighlighting = (ScreenManager.isLayerActive(25)) || (ScreenManager.isLayerActive(79)) || (ScreenManager.isLayerActive(154)) || (ScreenManager.isLayerActive(112)) || (ScreenManager.isLayerActive(34)) || (ScreenManager.isTopLayerModal()) ? true : false;

            // A rub needs a finger down and a current scene on the map; that scene must be the
            // unit under the finger, and it must be this building.
            boolean rubbingFlag = (isFinger) && (building.map.getCurrentScene() != null) && (building.map.findUnitAt() == building.map.getCurrentScene()) && (building.map.getCurrentScene() == building) && (!isHighlighting);
            if (rubbingFlag)
            {
                Camera camera = building.map.camera;
                camera.setLocked(true);
                boolean isFirstTouch = false;
                boolean deactivated = false;
                // fogItem is stored on the map so it persists across frames. It is created at the
                // finger's world position on the first rubbing frame and cleared when rubbing
                // completes.
                if (fogItem == null)
                {
                    isFirstTouch = true;
                    // The pointer is converted by unscaling by zoom and adding the camera origin.
                    fogItem = MapObject.create(24, -1, building.map, camera.unscaleByZoom(InputState.pointerX) + camera.worldToScreenX(0), camera.unscaleByZoom(InputState.pointerY) + camera.worldToScreenY(0), true);
                    building.map.fogItem = fogItem;
                }
                if (fogItem != null)
                {
                    // A hidden sprite means the previous frame was already rubbing. The sprite
                    // stays hidden while rubbing and is shown again in the else branch.
                    if (!fogItem.sprite3.visible) {
                        deactivated = true;
                    }
                    fogItem.setSpriteVisible(false);

                    Camera map = fogItem.world.camera;
                    fogItem.setPosition(map.unscaleByZoom(InputState.pointerX) + map.worldToScreenX(0), map.unscaleByZoom(InputState.pointerY) + map.worldToScreenY(0));

                    fogItem.sprite3.setPosition(fogItem.position.x, fogItem.position.y);
                }
                int iBuildTime = 1500;
                // Progress grows by the fast timer delta and is capped at 1500; for example, 1490
                // plus a delta of 30 is clamped to 1500.
                building.activeTimer = Log2.increaseByTime(building.activeTimer, FrameTimer.getTimerDeltaFast());
                if (building.activeTimer >= iBuildTime) {
                    building.activeTimer = iBuildTime;
                }
                Log2.log("adding " + building.activeTimer + "," + iBuildTime);
                // Event 112 starts only on the first touch or when rubbing resumes after a pause,
                // not on every held frame; the else branch ends it.
                if ((!deactivated) || (isFirstTouch)) {
                    Analytics.logEvent(112);
                }
            }
            else
            {
                if (fogItem != null) {
                    fogItem.setSpriteVisible(true);
                }
                // When not rubbing, progress drains by a third of the fast delta, so a delta of 30
                // removes 10. Letting go therefore loses progress three times slower than rubbing
                // gains it.
                building.activeTimer = Log2.reduceByTime(building.activeTimer, FrameTimer.getTimerDeltaFast() / 3);
                Log2.log("subtracting " + building.activeTimer);
                Analytics.logEventEnd(112);
            }
            // The alpha byte is activeTimer * 255 / 1500 over white, and the shift binds tighter
            // than |. For example, 750 gives 127, which yields 0x7FFFFFFF.
            building.highlightColor.color = (0x00FFFFFF | building.activeTimer * 255 / 1500 << 24);

            Log2.log("fog rubbing complete " + building.isReadyToCollect());
            // On completion the tint is cleared and the building is marked completed. The finger
            // cursor is detached and forgotten, so the next rub creates a new one, and camera
            // scroll and zoom are re-enabled.
            if (building.isReadyToCollect())
            {
                building.highlightColor.color = 0;

                CityManager owner = building.map;
                Analytics.logEvent(37);

                building.setCompleted(true);

                if (owner.fogItem != null)
                {
                    owner.detachQueued(owner.fogItem);

                    owner.fogItem = null;
                }
                PlayerProfile.getCurrent().saveDirty = false;

                Camera cams = com.solsatra.android.GAND.balance.CityManager.getCityOrPending().camera;
                cams.setCanScrollX(true);
                cams = com.solsatra.android.GAND.balance.CityManager.getCityOrPending().camera;
                cams.setCanScrollY(true);
                cams = com.solsatra.android.GAND.balance.CityManager.getCityOrPending().camera;
                cams.setCanZoom(true);

                Analytics.logEventEnd(112);
            }
            // The footprint animates on every active frame, whether or not the finger is rubbing.
            building.footprintSprite.advance(GLLib.getFrameTime());
        }
    }
}
