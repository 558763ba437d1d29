package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.game.Analytics;
import com.solsatra.android.GAND.game.GameBalance;
import com.solsatra.android.GAND.game.GameWorld;
import com.solsatra.android.GAND.game.Inventory;
import com.solsatra.android.GAND.game.LevelManager;
import com.solsatra.android.GAND.game.PlayerProfile;
import com.solsatra.android.GAND.game.ShopManager;
import com.solsatra.android.GAND.screens.AnimationController;
import com.solsatra.android.GAND.screens.BuildingScreen;
import com.solsatra.android.GAND.screens.CoppaAgeScreen;
import com.solsatra.android.GAND.screens.LevelSelectScreen2;
import com.solsatra.android.GAND.screens.LoadingLayer2;
import com.solsatra.android.GAND.screens.MinigameScreen2;
import com.solsatra.android.GAND.screens.ModeScreen;
import com.solsatra.android.GAND.screens.ProgressSaver;
import com.solsatra.android.GAND.screens.Renderer;
import com.solsatra.android.GAND.screens.StarterPack;
import com.solsatra.android.GAND.session.TycoonGameState;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.android.GAND.util.Persistable;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import java.util.Vector;

/**
 * Holds the city view's actors, decor layers and the per-round minigame state; several start*
 * methods reset overlapping subsets of these fields, so a field added to one round type must be
 * reset where that round begins.
 */
public final class CityManager implements com.solsatra.android.GAND.quest.ButtonListener, Persistable {
    private static int baseDelay = 1000;
    private static int baseWait = 1000;
    private static Actor activeCity;
    private static boolean initialized = false;
    private static boolean paused = false;
    public int viewX;
    public int viewY;
    public CityGrid grid = null;
    public Vector entities = new Vector();
    public Vector collectables = new Vector();
    Pedestrian closestTarget = null;
    private boolean firstLoad = true;
    /**
     * Four decor layers, each built with a flag, a repeat flag and a number. The repeat layers
     * (indices 2 and 3) are only refreshed while firstLoad is true; the others are refreshed every
     * frame.
     */
    public ActionQueue[] decorLayers = new ActionQueue[]{new ActionQueue(Log2.decorEnabled, false, 1), new ActionQueue(false, false, -1), new ActionQueue(Log2.decorEnabled, true, 3), new ActionQueue(false, true, -1)};
    public ConnectedState board;

    /**
     * Per-frame update. It narrows each decor layer to the items near the screen, updates them,
     * then updates entities and collectables and drops finished effects. Decor items must stay
     * sorted by Y for the searches to hold.
     */
    private void updateActors() {
        int entityIndex = 0;
        Camera worldCamera = GameWorld.getCamera();
        CityBuilding.beginFrame();
        Camera view = this.camera;
        for (int layer = 0; layer < this.decorLayers.length; ++layer) {
            if (!this.decorLayers[layer].isEmpty() && (!this.decorLayers[layer].repeat || this.firstLoad)) {
                ActionQueue queue = this.decorLayers[layer];
                int viewTop = view.getViewY();
                // The screen height is unscaled by the zoom, so the band is measured in world
                // units; zoomed out, the band covers more of the world.
                int viewBottom = view.unscaleByZoom(GLLib.getScreenHeight()) + viewTop;
                // The band is widened by ITEM_LIMIT on both sides, so items whose anchor lies just
                // off screen but whose art reaches into view still update.
                int minY = viewTop - ActionQueue.ITEM_LIMIT;
                int maxY = viewBottom + ActionQueue.ITEM_LIMIT;

                // binary search for the first item inside the visible band
                int high = queue.items.size() - 1;
                // The search is written for a non-empty list; isEmpty is checked above because
                // elementAt(0) on an empty Vector throws.
                int mid = (high + 0) / 2;
                boolean found = false;
                int low = 0;
                while (!found) {
                    int y = ((TimedAction) queue.items.elementAt(mid)).getY();
                    int next;
                    if (y >= minY) {
                        next = (low + mid) / 2;
                        high = mid;
                    } else if (y < minY) {
                        next = (mid + high) / 2;
                        low = mid;
                    } else {
                        next = mid;
                    }
                    // The loop stops once the next probe would land on a bound, so the result can
                    // be one off either way; the band margin absorbs that. With one item, low, mid
                    // and high are all 0 and the loop ends at once.
                    if (low != next && next != high) {
                        mid = next;
                        continue;
                    }
                    queue.activeRange[0] = next;
                    found = true;
                    mid = next;
                }

                // binary search for the last item inside the visible band
                low = mid;
                high = queue.items.size() - 1;
                mid = (low + high) / 2;
                found = false;
                while (!found) {
                    int y = ((TimedAction) queue.items.elementAt(mid)).getY();
                    int next;
                    if (y >= maxY) {
                        next = (low + mid) / 2;
                        high = mid;
                    } else if (y < maxY) {
                        next = (mid + high) / 2;
                        low = mid;
                    } else {
                        next = mid;
                    }
                    if (low != next && next != high) {
                        mid = next;
                        continue;
                    }
                    // The stored end is one past the probe, and the update loop below includes it
                    // (<=). If next is the last index, activeRange[1] equals size and elementAt
                    // goes past the end.
                    queue.activeRange[1] = next + 1;
                    found = true;
                    mid = next;
                }
            }
        }

        for (int layer = 0; layer < this.decorLayers.length; ++layer) {
            if (!this.decorLayers[layer].isEmpty() && (!this.decorLayers[layer].repeat || this.firstLoad)) {
                ActionQueue queue = this.decorLayers[layer];
                Log2.beginLayerUpdate();

                // Both ends of the range are inclusive here.
                for (int item = queue.activeRange[0]; item <= queue.activeRange[1]; ++item) {
                    ((TimedAction) queue.items.elementAt(item)).updateState();
                }
            }
        }

        // Despite the field name closestTarget, this picks the targetable pedestrian with the
        // greatest Manhattan distance from the screen centre. Using >= means the later one wins a
        // tie; for example, distances 40, 70, 70 pick the second 70.
        Pedestrian farthest = null;
        int farthestDistance = 0;

        for (int i = 0; i < this.entities.size(); ++i) {
            Actor actor = (Actor) this.entities.elementAt(i);
            // Pedestrians only get state updates when includeBosses is set; other actors always
            // update.
            if (this.includeBosses || !(actor instanceof Pedestrian)) {
                actor.updateState();
            }

            if (actor instanceof Pedestrian || actor instanceof CityBuilding) {
                // pickable is recomputed every frame from camera overlap, so its value only holds
                // until the next update.
                actor.pickable = actor.overlapsWith(worldCamera, true);
                if (actor instanceof Pedestrian) {
                    Pedestrian pedestrian = (Pedestrian) actor;
                    if (pedestrian.isTargetable()) {
                        int distance = Math.abs(worldCamera.centerScreenX(0) - pedestrian.getX()) + Math.abs(worldCamera.centerScreenY(0) - pedestrian.getY());
                        if (distance >= farthestDistance) {
                            farthestDistance = distance;
                            farthest = pedestrian;
                        }
                    }
                }
            }
        }

        this.closestTarget = farthest;

        for (int i = 0; i < this.collectables.size(); ++i) {
            ((Actor) this.collectables.elementAt(i)).updateState();
        }

        // Removal runs after every other update this frame, so an effect that finishes during this
        // frame's update is still dropped this frame. The index steps back after each removal so
        // the next element is not skipped.
        for (; entityIndex < this.entities.size(); ++entityIndex) {
            Actor actor = (Actor) this.entities.elementAt(entityIndex);
            if (actor instanceof EffectHolder) {
                EffectHolder holder = (EffectHolder) actor;
                if (holder.effect.finished) {
                    holder.effect.release();
                    this.entities.removeElementAt(entityIndex);
                    --entityIndex;
                }
            }
        }

        Pedestrian.endFrame();
    }

    /**
     * Shows every mode-screen item again, then calls removeState on the actors in view. While
     * visiting, only buildings are affected, and nothing is done in states 9, 3 and 2.
     */
    private void refreshActors() {
        int itemCount = ModeScreen.getInstance().getItemCount();

        for (int i = 0; i < itemCount; ++i) {
            ModeScreen.getInstance().getItem(i).setVisible(true);
        }

        ModeScreen.getInstance().refreshLayout();
        Camera worldCamera = GameWorld.getCamera();

        for (int i = 0; i < this.entities.size(); ++i) {
            Actor actor = (Actor) this.entities.elementAt(i);
            if (actor.overlapsWith(worldCamera, true) && (!TycoonGameState.isVisiting() || actor instanceof CityBuilding) && this.state != 9 && this.state != 3 && this.state != 2) {
                actor.removeState();
            }
        }

    }

    /**
     * Starts the state-6 round. Any remaining collectables are collected first, so no stray
     * pickups carry over into the round. The landscape orientation is set before the renderer
     * prepares.
     */
    private void startRumbleRound() {
        this.deactivateEffects();
        Log2.log("MINIGAME ZURG: ", "Leeeet's get ready to RUMBLE!!!");
        this.setCityState(6);
        this.kidCount = this.animCount = 0;
        this.elapsed = 0;
        this.bonusCount2 = 0;
        this.comboActive = false;
        this.combo = 0;
        this.loadStageSettings();
        this.createPlayer();
        GLLib.setOrientation("SCREEN_ORIENTATION_LANDSCAPE");
        Renderer.getInstance().prepare();
        // With flagMode6 the countdown is skipped and the round starts at once.
        if (this.flagMode6) {
            this.startNormalRound();
        } else {
            this.countdownPhase = 1;
            Renderer.getInstance().startCountdown();
        }

        Analytics.logEvent(77);
        MapNode anchor = this.getAnchorPoint(54);
        this.camera.moveToTarget(anchor.pixelX + 64, anchor.pixelY, 1000, 0, 2);
        this.camera.zoomTo(0, 100, 1000, 2);
        EnemyAi.preferTargeting = false;
        RandomWalkAi.randomEnabled = false;
        this.minigameTarget = null;
    }

    /**
     * Also uses state 6, but keeps the existing mainActor, moves it to anchor 59 and always runs
     * the countdown.
     */
    private void startTimedRound() {
        Log2.log("MINIGAME ZURG: ", "Leeeet's get ready to RUMBLE!!!");
        this.setCityState(6);
        this.elapsed = 0;
        this.bonusCount2 = 0;
        this.comboActive = false;
        this.combo = 0;
        this.loadStageSettings();
        this.kidCount = this.animCount = 0;
        this.countdownPhase = 1;
        Renderer.getInstance().startCountdown();
        Analytics.logTimedEvent(17, 2000);
        this.mainActor.setActive(true);
        MapNode anchor = this.getAnchorPoint(59);
        this.mainActor.setPosition(anchor.pixelX + 64, anchor.pixelY);
        this.mainActor.setActive(true);
        this.camera.zoomTo(0, 100, 1000, 2);
    }

    /**
     * State-7 round. Zoom is locked and vertical scrolling is allowed.
     */
    private void startBonusRound() {
        Log2.log("MINIGAME ZURG: ", "Leeeet's get ready to RUMBLE!!!");
        this.setCityState(7);
        this.elapsed = 0;
        this.bonusCount2 = 0;
        this.curingKid = null;
        this.loadBonusSettings();
        this.countdownPhase = 1;
        MinigameScreen2.getInstance().startHintTimer();
        Analytics.logTimedEvent(17, 2000);
        this.mainActor.playAnimation(6, -1);
        this.endTriggered = false;
        this.minigameTimer = 0;
        this.camera.zoomTo(0, 100, 1000, 2);
        Camera.setCanZoom(false);
        Camera.setCanScrollY(true);
    }

    /**
     * State-8 round. The value shown starts at level+1, and loadPhaseSettings runs before it, so
     * that value is 1.
     */
    private void startFinalRound() {
        Log2.log("MINIGAME ZURG: ", "Leeeet's get ready to RUMBLE!!!");
        this.setCityState(8);
        this.elapsed = 0;
        this.bonusCount2 = 0;
        this.curingKid = null;
        this.loadPhaseSettings();
        this.countdownPhase = 1;
        Analytics.setEventFlag(21, true);
        AnimationController.getInstance().startRound();
        AnimationController.getInstance().setHintEnabled(false);
        AnimationController.getInstance().setDisplayValue(this.level + 1);
        this.mainActor.playAnimation(6, -1);
        Analytics.logTimedEvent(17, 2000);
        this.endTriggered = false;
        this.minigameTimer = 0;
        this.camera.zoomTo(0, 125, 1000, 2);
        Camera.setCanScrollX(false);
        this.jafarBuilding.resetForRound();
        this.mainActor.resetForRound();
    }

    public static void resetCounters() {
        Inventory.setItem(0, LevelManager.getXpNeededForNextLevel());
    }

    public static void enableInput() {
        ShopManager.enabled = true;
    }

    /**
     * Row lookup: elapsed2 was just set to 0, so the row is the one before the first row whose
     * column-0 value exceeds 0. If the first row's value is already above 0, row becomes -1 and
     * then falls back to the last row.
     */
    private void loadStageSettings() {
        this.elapsed2 = 0;
        int row = -1;

        for (int i = 0; i < GameBalance.getRowCount(18) && row == -1; ++i) {
            if (this.elapsed2 < GameBalance.getValue(18, 0, i)) {
                row = i - 1;
            }
        }

        if (row == -1) {
            row = GameBalance.getRowCount(18) - 1;
        }

        this.spawnCount2 = GameBalance.getValue(18, 1, row);
        this.lowThreshold = GameBalance.getValue(18, 2, row);
        this.highThreshold = GameBalance.getValue(18, 3, row);
        this.capacity = GameBalance.getValue(18, 4, row);
        this.spawnDelayMax = GameBalance.getValue(18, 5, row);
        this.spawnDelay = GameBalance.getValue(18, 6, row);
        this.burstCount = GameBalance.getValue(18, 7, row);
        this.burstDelay = GameBalance.getValue(18, 8, row);
        // Column 9 is in seconds; it is stored in milliseconds. For example, 45 becomes 45000.
        this.maxDuration = GameBalance.getValue(18, 9, row) * 1000;
        this.bonusValue = GameBalance.getValue(18, 10, row);
        this.bonusCount = GameBalance.getValue(18, 11, row);
        int range = this.highThreshold - this.lowThreshold;

        for (int i = 0; i < 4; ++i) {
            // Splits the threshold span into quarter offsets. For example, a range of 100 gives 0,
            // 25, 50 and 75.
            this.levelThresholds[i] = range * i / 4;
        }

    }

    private void loadBonusSettings() {
        this.elapsed2 = 0;
        int row = -1;

        // Same row lookup as loadStageSettings, using table 30.
        for (int i = 0; i < GameBalance.getRowCount(30) && row == -1; ++i) {
            if (this.elapsed2 < GameBalance.getValue(30, 0, i)) {
                row = i - 1;
            }
        }

        if (row == -1) {
            row = GameBalance.getRowCount(30) - 1;
        }

        this.maxTargets = GameBalance.getValue(30, 1, row);
        // Columns 9 and 10 are in seconds and are stored in milliseconds; levelThresholds are
        // quarter steps of their difference.
        this.minTime = GameBalance.getValue(30, 9, row) * 1000;
        this.gameTime = GameBalance.getValue(30, 10, row) * 1000;
        this.cureGoal = GameBalance.getValue(30, 4, row);
        this.deltaX = GameBalance.getValue(30, 6, row);
        this.deltaY = GameBalance.getValue(30, 7, row);
        this.mesmerizeDistanceFar = GameBalance.getValue(30, 12, row);
        this.extraTime = GameBalance.getValue(30, 11, row);
        int range = this.gameTime - this.minTime;

        for (int i = 0; i < 4; ++i) {
            this.levelThresholds[i] = range * i / 4;
        }

    }

    /**
     * Sums counts over the laneTypes length, so counts must be at least that long. A negative
     * total is clamped to 0.
     */
    private int totalCounts() {
        int total = 0;

        for (int i = 0; i < this.laneTypes.length; ++i) {
            total += this.counts[i];
        }

        return total >= 0 ? total : 0;
    }

    /**
     * Sums XP per unit of production time over category-0 buildings that can be collected. A
     * production time of 0 yields infinity, because the division is done in double.
     */
    private float sumProgress() {
        float progressSum = 0.0F;

        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof CityBuilding) {
                CityBuilding building = (CityBuilding) this.entities.elementAt(i);
                if (building.canBeCollected() && building.category == 0) {
                    progressSum = (float) ((double) progressSum + 1.0D * (double) building.getXpAmount() / (double) building.getProductionTime());
                }
            }
        }

        return progressSum;
    }

    private void deactivateEffects() {
        for (int i = 0; i < this.collectables.size(); ++i) {
            Collectable collectable = (Collectable) this.collectables.elementAt(i);
            if (collectable.state2 != 2) {
                this.collectCollectable(collectable, false, false);
            }
        }

    }

    /**
     * Picks a random grid cell of type 1 and spawns there; the cell returned is used without a
     * null check.
     */
    private Pedestrian spawnAtGrid() {
        int[] cellTypes = new int[]{1};
        MapNode cell = this.grid.pickRandomCell(cellTypes, true);
        return this.spawnAnimation(cell.x, cell.y);
    }

    /**
     * Gathers the indices of used slots and spawns one at random. With two or more used slots,
     * pick ranges over all but the last; if that choice equals lastSlot, the next one is taken
     * instead. For example, used slots 2, 5 and 7 with lastSlot 5 and pick 1 spawn slot 7. Returns
     * null when no slot is used.
     */
    private Pedestrian spawnPickedTarget() {
        int[] usedSlots = new int[this.minigameUsed.length];
        int usedCount = 0;

        for (int i = 0; i < this.minigameUsed.length; ++i) {
            if (this.minigameUsed[i]) {
                usedSlots[usedCount] = i;
                ++usedCount;
            }
        }

        Pedestrian villain;
        if (usedCount == 1) {
            villain = this.spawnVillain(usedSlots[0], false, -1);
        } else if (usedCount > 1) {
            int pick = Log2.randomInt(0, usedCount - 2);
            // skip the slot that was used last time
            villain = this.spawnVillain(usedSlots[usedSlots[pick] == this.lastSlot ? pick + 1 : pick], false, -1);
        } else {
            villain = null;
        }

        return villain;
    }

    private static int randomDelay() {
        // From 100 to 140 minutes, in milliseconds; for example, 120 gives 7200000.
        return (Log2.randomInt(-20, 20) + 120) * 60000;
    }

    private static int randomBossTimer() {
        // 30 seconds when catalog entry (0, 149) is positive; otherwise 1320 to 1560 minutes, in
        // milliseconds.
        return CatalogHolder.catalog.getEntry(0, 149) > 0 ? 30000 : (Log2.randomInt(-120, 120) + 1440) * 60000;
    }

    private void createPlayer() {
        MapNode anchor = this.getAnchorPoint(59);
        Pedestrian player = this.spawnPedestrian(29, anchor.x, anchor.y);
        player.setFacing(5);
        player.setSkin(14);
        player.setActive(true);
        Analytics.logEvent(88);
        this.mainActor = player;
    }

    /**
     * Adds to the inventory every non-zero slot item of the 36 characters, plus the tier 2 and
     * tier 3 rewards.
     */
    public static void loadSpriteTables() {
        for (int character = 0; character < 36; ++character) {
            for (int slot = 0; slot < 3; ++slot) {
                int item = CharacterDefinitions.getSlotItem(character, slot);
                if (item != 0) {
                    Inventory.addItem(item, CharacterDefinitions.getSlotAmount(character, slot));
                }
            }

            for (int tier = 2; tier <= 3; ++tier) {
                for (int slot = 0; slot < 3; ++slot) {
                    int item = Pedestrian.getRewardItem(character, tier, slot);
                    if (item != 0) {
                        Inventory.addItem(item, Pedestrian.getRewardAmount(character, tier, slot));
                    }
                }
            }
        }
    }

    public static void initSubsystems() {
        StarterPack.resetTimer();
        ProgressSaver.reset();
        initialized = true;
    }

    public static Actor getCurrentScene() {
        return activeCity;
    }

    private void updatePanel() {
        if (this.board.target != null && !PlayerProfile.getInstance().busy) {
            this.board.startMove(1);
        }

    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Returns true only when none of the three screens is visible, despite the name.
     */
    public static boolean isOverlayOpen() {
        return !BuildingScreen.getInstance().isVisible() && !LevelSelectScreen2.getInstance().isVisible() && !CoppaAgeScreen.getInstance().isVisible();
    }

    private void loadPhaseSettings() {
        this.elapsed2 = 0;
        int row = -1;

        // Same row lookup as the other settings loaders, using table 33.
        for (int i = 0; i < GameBalance.getRowCount(33) && row == -1; ++i) {
            if (this.elapsed2 < GameBalance.getValue(33, 0, i)) {
                row = i - 1;
            }
        }

        if (row == -1) {
            row = GameBalance.getRowCount(33) - 1;
        }

        this.gainedProgress = 0;
        this.gainedGoal = GameBalance.getValue(33, 1, row);
        this.progress = 0;
        this.counter = 0;
        this.goal = GameBalance.getValue(33, 5, row);
        this.pieceWidth = GameBalance.getValue(33, 2, row);
        this.stepX = GameBalance.getValue(33, 6, row);
        this.bonusTime = GameBalance.getValue(33, 7, row);
        this.minDelay = GameBalance.getValue(33, 8, row);
        this.maxDelay = GameBalance.getValue(33, 9, row);
        this.roundLimit = GameBalance.getValue(33, 10, row);
        this.batchSize = 10;
        this.pickedFirst = -1;
        this.mainLevelFrame = -1;
        this.level = 0;

        for (int i = 0; i < 3; ++i) {
            this.laneTypes[i] = 0;
            this.counts[i] = 0;
        }

        this.roarThresholds[0] = 0;
        this.roarThresholds[1] = 10;
        this.roarThresholds[2] = 20;
        this.roarThresholds[3] = 30;
        this.roarThresholds[4] = 40;

        for (int i = 0; i < 4; ++i) {
            // Integer division makes these 0, 0, 1 and 2.
            this.levelThresholds[i] = i * 3 / 4;
        }

        // bonusTime gets a random extra delay drawn from the table's min and max delay.
        this.bonusTime += GLUtil.randomRange(this.minDelay, this.maxDelay);
    }

    private void spawnAll() {
        this.kidCount = this.animCount = 0;

        for (int i = 0; i < this.spawnCount2; ++i) {
            this.spawnAtGrid();
        }

        Analytics.setEventFlag(21, true);
    }

    private void startNormalRound() {
        this.kidCount = this.animCount = 0;
        this.screenToTile(this.getTile(55, 1), this.getTile(55, 2));
        this.slots[0] = this.spawnAnimation(this.viewX, this.viewY);
        this.advanceTutorial();
        Analytics.setEventFlag(17, true);
        Camera.autoScroll = false;
        Camera.setCanZoom(false);
    }

    private void placeInitialTargets() {
        this.kidCount = this.animCount = 0;
        this.screenToTile(this.getTile(55, 1), this.getTile(55, 2));
        // Three targets are placed on tiles at and next to the anchor; this relies on viewX and
        // viewY having been set by screenToTile just before.
        this.slots[0] = this.spawnAnimation(this.viewX - 1, this.viewY - 1);
        this.slots[1] = this.spawnAnimation(this.viewX, this.viewY);
        this.slots[2] = this.spawnAnimation(this.viewX - 1, this.viewY);
    }

    private void updateRecord() {
        if (this.bonusCount2 > this.bestCount) {
            this.bestCount = this.bonusCount2;
            this.newRecord = true;
        } else {
            this.newRecord = false;
        }

    }

    private void finishRound() {
        this.removeFinishedActors(true);
    }

    private void resetDelay() {
        this.savedDelay = baseDelay;
        LoadingLayer2.pressRetry();
    }

    /**
     * Mesmerizes up to maxTargets idle pedestrians nearest the camera centre, found with an
     * insertion sort kept to maxTargets entries.
     */
    private void activateTargets() {
        int candidate = 0;
        this.activeCount = 0;
        this.curedCount = 0;
        Vector idle = new Vector();
        GameWorld.getCurrentCity().collectIdleBuildings(idle);
        if (!idle.isEmpty()) {
            int[] distances = new int[idle.size()];
            int[] nearest = new int[this.maxTargets];

            for (int i = 0; i < this.maxTargets; ++i) {
                nearest[i] = -1;
            }

            Camera view = this.camera;
            this.screenToTile(view.getCenterX(0), view.getCenterY(0));
            MapNode center = this.getCell(this.viewX, this.viewY);

            // keep the indices of the nearest idle pedestrians, sorted by distance
            for (int i = 0; i < idle.size(); ++i) {
                distances[i] = ((Pedestrian) idle.elementAt(i)).getNode().distanceTo(center);
                boolean inserted = false;

                // The slot loop exits once inserted is true. A slot is only taken when it is empty
                // or holds a farther entry, and later entries shift down, dropping the last.
                for (int slot = 0; slot < nearest.length && !inserted; ++slot) {
                    if (nearest[slot] != -1) {
                        if (distances[nearest[slot]] <= distances[i]) {
                            continue;
                        }

                        for (int shift = nearest.length - 2; shift >= slot; --shift) {
                            nearest[shift + 1] = nearest[shift];
                        }
                    }

                    nearest[slot] = i;
                    inserted = true;
                }
            }

            // candidate is bounded by idle.size() but indexes nearest, which has maxTargets
            // entries; the loop also stops once activeCount reaches maxTargets.
            for (; candidate < idle.size() && this.activeCount < this.maxTargets; ++candidate) {
                if (nearest[candidate] != -1) {
                    ((Pedestrian) idle.elementAt(nearest[candidate])).mesmerize();
                    ++this.activeCount;
                }
            }
        }

        Analytics.setEventFlag(21, true);
    }

    /**
     * Round-robin: the scan starts just after lastIndex and wraps, picking the first kid that is
     * neither mesmerized nor of sprite set 13.
     */
    private Pedestrian pickNextTarget() {
        Vector idle = new Vector();
        GameWorld.getCurrentCity().collectIdleBuildings(idle);
        if (!idle.isEmpty()) {
            for (int i = 0; i < idle.size(); ++i) {
                int index = (this.lastIndex + i + 1) % idle.size();
                Pedestrian kid = (Pedestrian) idle.elementAt(index);
                if (!kid.mesmerized && kid.spriteSet != 13) {
                    Log2.log("Redios!", "Mesmerizing kid: " + kid);
                    kid.mesmerize();
                    ++this.activeCount;
                    this.lastIndex = index;
                    return kid;
                }
            }
        }

        return null;
    }

    private void resetWaitTimer() {
        this.scarTutorialDone = baseWait;
        MinigameScreen2.getInstance().showHint();
    }

    public Camera camera;
    private Pedestrian minigameTarget;
    private boolean[] minigameUsed;
    private int lastSlot;
    public int elapsed;
    private int animCount;
    public int kidCount;
    private int combo;
    private boolean comboActive;
    public boolean flagMode6;
    private int savedDelay;
    public boolean includeBosses;
    public Pedestrian mainActor;
    private boolean endTriggered;
    public Pedestrian[] slots;
    private int countdownPhase;
    private int elapsed2;
    private int spawnCount2;
    private int lowThreshold;
    private int highThreshold;
    public int capacity;
    private int spawnDelayMax;
    private int spawnDelay;
    private int burstCount;
    private int burstDelay;
    private int maxDuration;
    private int bonusValue;
    private int bonusCount;
    private int maxTargets;
    public int cureGoal;
    private int minTime;
    public int gameTime;
    private int deltaX;
    private int deltaY;
    private int mesmerizeDistanceFar;
    private int extraTime;
    private int activeCount;
    public int curedCount;
    private int lastIndex;
    private Pedestrian curingKid;
    private int scarTutorialDone;
    private int gainedProgress;
    private int gainedGoal;
    private int progress;
    private int goal;
    private int counter;
    private int pieceWidth;
    private int stepX;
    private int bonusTime;
    private int minDelay;
    private int maxDelay;
    private int roundLimit;
    private int pickedFirst;
    private int mainLevelFrame;
    private int batchSize;
    public int[] laneTypes;
    private int[] counts;
    private int[] roarThresholds;
    private int level;
    public int bonusCount2;
    public int bestCount;
    public boolean newRecord;
    private int[] levelThresholds;
    private int minigameTimer;
    int state;
    public Pedestrian jafarBuilding;
}
