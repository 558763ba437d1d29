package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityRegistry;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.MilestoneManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.quest.ButtonListener;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.HudScreen;
import com.solsatra.android.GAND.screens.LoadingLayer2;
import com.solsatra.android.GAND.screens.MinigameScreen;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.android.GAND.util.Persistable;
import com.solsatra.android.GAND.util.TimeUtil;
import com.solsatra.gllib.GLLib;
import java.util.Vector;

public final class CityManager implements ButtonListener, Persistable
{
    private static int flagCount;
    public static int targetType;
    public int viewX;
    public int viewY;
    public TileGrid grid;
    public Vector entities = new Vector<>();
    private CityBuilding activeBuilding;
    public boolean exitRequested;
    public boolean isBonus;
    public boolean hasSelection;
    public boolean canMove = true;
    public TimeWheel hud;
    private int nextSpawnDelay;
    private boolean[] minigameUsed;
    public int elapsed;
    private int animCount;
    public int kidCount;
    public boolean flagMode6;
    public boolean introPending;
    public int tutorialStep;
    public int tutorialHint;
    private int lowThreshold;
    private int highThreshold;
    public int capacity;
    public int gameTime;
    private int progress;
    private int goal;
    private int batchSize;
    public int[] laneTypes;
    private int[] roarThresholds;
    private int finishGoal;
    public boolean exitEnabled;
    public int bonusCount2;
    private int[] levelThresholds;
    boolean frozen;
    int state;
    public Camera camera;
    
    public final boolean isActiveState() {
        switch (this.state) {
            case 1:
            case 2:
            case 3: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public final int countPlaced() {
        int count = 0;
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)this.entities.elementAt(i);
                if (cityBuilding.category == 0 || cityBuilding.category == 1 || cityBuilding.category == 3) {
                    ++count;
                }
                if (cityBuilding.category == 3) {
                    cityBuilding.getX();
                    cityBuilding.getY();
                }
            }
        }
        return count;
    }
    
    public final boolean noBlockingTask() {
        int i = 0;
        int found = 0;
        while (i < this.entities.size()) {
            if (this.entities.elementAt(i) instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian)this.entities.elementAt(i);
                // A busy pedestrian in state 5 at task step 0 blocks. The first one found ends the
                // scan.
                if (pedestrian.isBusy() && pedestrian.state == 5 && pedestrian.taskStep == 0) {
                    found = 1;
                    break;
                }
            }
            ++i;
        }
        return found == 0;
    }
    
    public final void startMinigame() {
        this.deactivateEffects();
        Log2.log("MINIGAME ZURG: ", "Leeeet's get ready to RUMBLE!!!");
        this.setCityState(10);
        this.elapsed = 0;
        this.bonusCount2 = 0;
        this.finishGoal = 3;
        GLLib.cB("SCREEN_ORIENTATION_LANDSCAPE");
        final MinigameScreen instance = MinigameScreen.getInstance();
        ScreenManager.dialogShown = true;
        instance.setEnabled(true);
        instance.getComponent(0).setVisible(!CityRegistry.getCurrentCity().exitEnabled);
        instance.getButton(8).setVisible(true);
        if (this.exitEnabled) {
            this.initNeighbours();
            this.advanceCrowTutorial();
        }
        else {
            this.initNeighbours();
        }
        Analytics.track(54);
        Analytics.track(77);
        final MapNode anchorPoint = this.getAnchorPoint(61);
        // The camera aims 64 pixels right of anchor 61. X scrolling stays off until the tutorial
        // ends.
        this.camera.moveToTarget(anchorPoint.pixelX + 64, anchorPoint.pixelY, 1000, 0, 2);
        this.camera.zoomTo(0, 100, 1000, 2);
        Camera.setCanScrollX(false);
        EnemyAi.preferTargeting = false;
        UnitBrain.randomEnabled = false;
    }
    
    public final void unlockAllBuildings() {
        Log2.log("CHEATS: ", "Unlock All Buildings!");
        for (int i = 0; i < this.entities.size(); ++i) {
            final Object element = this.entities.elementAt(i);
            if (element instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)element;
                if (cityBuilding.category == 2) {
                    cityBuilding.visible = true;
                    cityBuilding.markLairReady();
                }
                else {
                    if (cityBuilding.category != 4) {
                        continue;
                    }
                    cityBuilding.visible = true;
                }
            }
        }
    }
    
    public final int getProgressPercent2() {
        return this.progress * 100 / this.goal;
    }
    
    /**
     * Scans thresholds from the highest index down, so the result is 156 plus the highest index
     * whose threshold totalCounts reaches, assuming the thresholds ascend. If none is reached, or
     * the array is empty, it returns 156, the same as reaching only index 0.
     */
    public final int getRoarLevel() {
        final int totalCounts = this.totalCounts();
        for (int i = this.roarThresholds.length - 1; i >= 0; --i) {
            Log2.log("Redios!", "Roar Bonus: " + totalCounts + ", threshold: " + this.roarThresholds[i]);
            if (totalCounts >= this.roarThresholds[i]) {
                return i + 156;
            }
        }
        return 156;
    }
    
    public final int getRoarTier() {
        final int totalCounts = this.totalCounts();
        for (int i = this.roarThresholds.length - 1; i >= 0; --i) {
            if (totalCounts >= this.roarThresholds[i]) {
                // Only two tiers exist. Reaching any threshold above index 2 gives 6, and
                // everything else, including reaching none, gives 3.
                return (i > 2) ? 6 : 3;
            }
        }
        return 3;
    }
    
    public final int getRemainingCapacity() {
        return this.capacity - this.kidCount;
    }
    
    public final int getTimeMultiplier() {
        // Each full 20000 of time left adds one step. For example, gameTime 60000 and elapsed
        // 10000 give 50000/20000 = 2. Less than 20000 left truncates to 0 and is raised to 1, so
        // the multiplier never ends up 0 that way.
        final int multiplier = (this.gameTime - this.elapsed) / 20000;
        return (multiplier == 0) ? 1 : multiplier;
    }
    
    public final int getMagicMultiplier() {
        int matches = 0;
        for (int i = 0; i < this.laneTypes.length; ++i) {
            matches = ((this.laneTypes[i] == CityManager.targetType) ? (matches + 1) : matches);
        }
        // The bonus needs at least two lanes of targetType. For example, totalCounts 25 with
        // batchSize 10 gives 25/10 + 2 = 4, and the result is capped at 10.
        if (matches >= 2) {
            final int multiplier = this.totalCounts() / this.batchSize + 2;
            return (multiplier > 10) ? 10 : multiplier;
        }
        return 1;
    }
    
    public final int getProductionRate() {
        // The *100/100 keeps the float product until the cast, which truncates. For example, 2.7 *
        // 2 = 5.4 becomes 5.
        return (int)(this.getTotalProduction() * this.getTimeMultiplier() * 100.0f / 100.0f);
    }
    
    public final int getAltProductionRate() {
        return (int)(this.sumProgress() * this.getTimeMultiplier() * 100.0f / 100.0f);
    }
    
    public final int getMagicProduction() {
        final float totalProduction = this.getTotalProduction();
        Log2.print("SCAR MINIGAME MAGIC " + (int)(this.getMagicMultiplier() * totalProduction * 300.0f / 100.0f) + "production: " + totalProduction + ", multiplier: " + this.getMagicMultiplier() + ", roar_mult: 300");
        // Applies a fixed 300% roar factor. For example, production 2.5 with multiplier 4 gives
        // 2.5*4*3 = 30 after truncation.
        return (int)(totalProduction * this.getMagicMultiplier() * 300.0f / 100.0f);
    }
    
    public final int getMagicProductionAlt() {
        final float sumProgress = this.sumProgress();
        Log2.print("SCAR MINIGAME MAGIC " + (int)(this.getMagicMultiplier() * sumProgress * 300.0f / 100.0f) + "production: " + sumProgress + ", multiplier: " + this.getMagicMultiplier() + ", roar_mult: 300");
        return (int)(sumProgress * this.getMagicMultiplier() * 300.0f / 100.0f);
    }
    
    public final float getTotalProduction() {
        float total = 0.0f;
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)this.entities.elementAt(i);
                if (cityBuilding.canBeCollected() && cityBuilding.category == 0) {
                    // Production is magic per unit of production time, summed over collectable
                    // category-0 buildings. Other categories add nothing.
                    total = (float)(total + 1.0 * cityBuilding.getMagicAmount() / cityBuilding.getProductionTime());
                }
            }
        }
        return total;
    }
    
    /**
     * The caller must have an active building. The field is cleared before setCityState(0) runs,
     * so the later steps work on the local copy only.
     */
    public final void finishPlacement() {
        this.canMove = true;
        final CityBuilding activeBuilding = this.activeBuilding;
        this.activeBuilding = null;
        this.setCityState(0);
        this.updatePanel();
        if (this.exitRequested) {
            StorePanel.getInstance().openShop();
            final Pedestrian[] collectAllCitizens = this.collectAllCitizens();
            for (int i = 0; i < collectAllCitizens.length; ++i) {
                if (Log2.randomInt(0, 100) < 10) {
                    collectAllCitizens[i].triggerAction(6);
                }
            }
        }
        // The building is added and tracked before its state is set below, so the chosen state
        // applies to a building already in the city.
        this.addAndTrack(activeBuilding);
        activeBuilding.setRotation(0);
        if (this.exitRequested) {
            if (this.isBonus) {
                GameEvents.isSupported();
                if (activeBuilding.category == 0) {
                    // Building 28 resumes its stored timer. It stays timed only while the time
                    // elapsed since its start lies inside one production period. Otherwise it goes
                    // to a countdown.
                    if (activeBuilding.buildingId == 28) {
                        activeBuilding.setStartTime(ShopManager.getBuildingTimestamp(ShopManager.findBuildingIndex(activeBuilding)));
                        final long elapsedTime = TimeUtil.elapsedSince(activeBuilding.startTime);
                        if (elapsedTime > 0L && elapsedTime < TimeUtil.fromMillis(activeBuilding.getProductionTime() * 1000)) {
                            activeBuilding.setState(TimedState.getInstance());
                        }
                        else {
                            activeBuilding.setState(CountdownState.getInstance());
                        }
                    }
                    else {
                        activeBuilding.setState(ProducingState.getInstance());
                    }
                    MapObject.create(6, 1, this, activeBuilding.getCenterX(), activeBuilding.getCenterY(), true);
                }
                else {
                    if (activeBuilding.category == 1 && activeBuilding.buildingId == 10) {
                        (activeBuilding.pendingEffect = MapObject.createAtCell(36, -1, this, CityRegistry.getCurrentCity().getCell(activeBuilding.getCenterTileX(), activeBuilding.getCenterTileY()), true)).fixed = true;
                    }
                    activeBuilding.canCollect = true;
                    activeBuilding.setState(IdleState2.getInstance());
                }
            }
            else if (activeBuilding.category == 1) {
                activeBuilding.canCollect = true;
                activeBuilding.setState(IdleState2.getInstance());
                // For a category-1 placement, the coin amount is added to inventory. A collectable
                // for the same amount is spawned one tile right of centre and one row up, with the
                // position clamped to the grid.
                Inventory.add(3, activeBuilding.getCoinAmount());
                final MapNode cellClamped = activeBuilding.map.grid.getCellClamped(activeBuilding.getTileColumn() + activeBuilding.getWidthTiles() / 2 + 1, activeBuilding.getTileRow() + activeBuilding.getHeightTiles() / 2 - 1);
                Collectable.spawn(-5, activeBuilding.getCoinAmount(), activeBuilding.map.nextId, activeBuilding.map, cellClamped, 0, true);
                Bonuses.onBuildingPlaced(activeBuilding.buildingId);
                Analytics.track(99);
                Analytics.track(43);
                if (activeBuilding.buildingId == 10) {
                    (activeBuilding.pendingEffect = MapObject.createAtCell(36, -1, this, CityRegistry.getCurrentCity().getCell(activeBuilding.getCenterTileX(), activeBuilding.getCenterTileY()), true)).fixed = true;
                }
            }
            else {
                activeBuilding.setState(CountdownState2.getInstance());
                MilestoneManager.tryCompleteMilestone();
                DmkOnline.reportBuilding(activeBuilding);
                if (activeBuilding.category == 0 && activeBuilding.buildingId == 2) {
                    Inventory.onSpecialBuilt();
                }
            }
        }
        else {
            if (activeBuilding.category == 1) {
                activeBuilding.canCollect = true;
                if (activeBuilding.buildingId == 10) {
                    (activeBuilding.pendingEffect = MapObject.createAtCell(36, -1, this, CityRegistry.getCurrentCity().getCell(activeBuilding.getCenterTileX(), activeBuilding.getCenterTileY()), true)).fixed = true;
                }
            }
            activeBuilding.restoreState();
        }
        this.releaseBuilding(activeBuilding);
        // Only a purchase that is not a bonus sends the catalog event. Bonus placements take their
        // level and start time from the shop slot and remove it from storage instead.
        if (this.exitRequested && !this.isBonus) {
            CatalogHolder.instance.sendEvent(121, activeBuilding.buildingId, activeBuilding.type, -1, -1);
        }
        if (this.isBonus) {
            final int buildingIndex = ShopManager.findBuildingIndex(activeBuilding);
            activeBuilding.setLevel(ShopManager.getBuildingLevel(buildingIndex));
            activeBuilding.setStartTime(ShopManager.getBuildingTimestamp(buildingIndex));
            ShopManager.removeOneBuilding(activeBuilding);
            Inventory.add(3, activeBuilding.getCoinAmount());
        }
        activeBuilding.clearOwnership();
    }
    
    public final void cancelPlacement() {
        final CityBuilding activeBuilding = this.activeBuilding;
        this.activeBuilding = null;
        this.setCityState(0);
        GameEvents.isSupported();
        // Any attached effect is detached before the building is stored, so it does not stay on
        // the map.
        if (activeBuilding.pendingEffect != null) {
            this.detachQueued(activeBuilding.pendingEffect);
            activeBuilding.pendingEffect = null;
        }
        Analytics.track(90);
        ShopManager.storeBuilding(activeBuilding);
        activeBuilding.setState(BuildingStateStoring.getInstance());
        // This reverses the coin amount that placement adds, which is why the amount is negative
        // here.
        Inventory.add(3, -activeBuilding.getCoinAmount());
        if (activeBuilding.category == 0) {
            Bonuses.onBuildingStored(activeBuilding);
        }
        if (EditHud.getInstance().active) {
            EditHud.getInstance().hide();
        }
    }
    
    public final void refreshPositions() {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)actor;
                // Buildings being turned, dragged or shown in the panel are skipped. Only settled
                // buildings mark their tiles as occupied.
                if (!(cityBuilding.state instanceof TurnState) && !(cityBuilding.state instanceof DragState)) {
                    if (cityBuilding.state instanceof PanelState) {
                        continue;
                    }
                    this.screenToTile(cityBuilding.getX(), cityBuilding.getY());
                    this.setTilesFlag(this.viewX, this.viewY, cityBuilding.getWidthTiles(), cityBuilding.getHeightTiles(), cityBuilding.getBasePadding(), true);
                }
            }
        }
    }
    
    public final void updateCounters() {
        int decorations = 0;
        int i = 0;
        int buildings = 0;
        while (i < this.entities.size()) {
            if (this.entities.elementAt(i) instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)this.entities.elementAt(i);
                if (cityBuilding.canBeCollected() && !(cityBuilding.state instanceof BuildingStateStoring)) {
                    if (cityBuilding.category == 0) {
                        if (cityBuilding.buildingId != 0 && cityBuilding.buildingId != 9 && cityBuilding.buildingId != 10 && cityBuilding.buildingId != 11 && cityBuilding.buildingId != 23 && cityBuilding.buildingId != 29) {
                            // This excludes every building sharing the active building's id, not
                            // just the active instance.
                            if (this.activeBuilding == null || cityBuilding.buildingId != this.activeBuilding.buildingId) {
                                ++buildings;
                            }
                        }
                    }
                    else if (cityBuilding.category == 1 && !cityBuilding.isHidden()) {
                        ++decorations;
                    }
                }
            }
            ++i;
        }
        for (int slotCount = ShopManager.firstFreeBuildingSlot(), j = 0; j < slotCount; ++j) {
            final int buildingType = ShopManager.getBuildingType(j);
            if (buildingType == 0) {
                ++buildings;
            }
            else if (buildingType == 1) {
                // The type is 1 in this branch, so each stored decoration slot adds 1.
                decorations += ShopManager.getBuildingType(j);
            }
        }
        // Clamped so the task tracker never receives a negative count.
        if (decorations < 0) {
            decorations = 0;
        }
        TaskTracker.get().advanceTo(2, buildings);
        TaskTracker.get().advanceTo(3, decorations);
    }
    
    public final Vector getCollectibles() {
        final Vector vector = new Vector<>();
        final Vector buildingsFiltered = this.getBuildingsFiltered(false, false);
        for (int i = 0; i < buildingsFiltered.size(); ++i) {
            final Object element = buildingsFiltered.elementAt(i);
            if (element instanceof CityBuilding && ((CityBuilding)element).category == 0) {
                vector.addElement(element);
            }
        }
        return vector;
    }
    
    public final void startPlacement(final int unused, final int buildingId, final int anchorId) {
        final CityBuilding building = CityBuilding.create(1, buildingId, this, 0);
        // The building joins the entity list before its state and position are saved. The
        // save/restore pair is what cancel and non-exit finishes return to.
        this.addEntity(building);
        building.canCollect = false;
        this.hasSelection = true;
        this.exitRequested = false;
        this.isBonus = false;
        building.saveState();
        building.saveCurrentPosition();
        this.activeBuilding = building;
        this.hud.deactivate();
        this.activeBuilding.setRotation(1);
        final MapNode anchorPoint = this.getAnchorPoint(anchorId);
        if (anchorPoint != null) {
            building.setPosition(anchorPoint.pixelX, anchorPoint.pixelY);
        }
        // A building that fits at the anchor starts in drag mode. Otherwise it opens in the panel
        // state.
        if (this.canPlace(this.activeBuilding)) {
            this.activeBuilding.setState(DragState.getInstance());
        }
        else {
            this.activeBuilding.setState(PanelState.getInstance());
        }
        this.camera.setMode(0);
        this.activeBuilding.startBlink(1000, -1, 2);
        this.setCityState(3);
    }
    
    public final int computeTotalValue() {
        final Vector buildingsFiltered = this.getBuildingsFiltered(false, false);
        final Vector readyItems = this.collectReady(new Vector());
        int total = 0;
        for (int i = 0; i < buildingsFiltered.size(); ++i) {
            total += ((CityBuilding)buildingsFiltered.elementAt(i)).getTotalBuildCost();
        }
        for (int j = 0; j < ShopManager.firstFreeBuildingSlot(); ++j) {
            int slotValue;
            if (ShopManager.getBuildingType(j) == 0) {
                slotValue = 0;
                // A stored building's value sums one tileHash entry per level from 0 up to its
                // level, i.e. level+1 entries. A level-2 building adds three.
                for (int k = 0; k < ShopManager.getBuildingLevel(j) + 1; ++k) {
                    slotValue += tileHash(0, ShopManager.getBuildingId(j), k);
                }
            }
            else {
                slotValue = 0 + tileHash(1, ShopManager.getBuildingId(j), 0) * ShopManager.getBuildingCount(j);
            }
            total += slotValue;
        }
        for (int l = 0; l < readyItems.size(); ++l) {
            final int itemIndex = ShopManager.findIndexByItemId(1, ((Pedestrian)readyItems.elementAt(l)).itemId);
            // A ready pedestrian adds the count difference between its item index and the one
            // before it. Index 0 is compared with itself and adds 0.
            total += Math.abs(ShopManager.getCount(1, itemIndex) - ShopManager.getCount(1, (itemIndex > 0) ? (itemIndex - 1) : 0));
        }
        return total;
    }
    
    public final void scheduleAlerts() {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)actor;
                if (cityBuilding.isVisitableBuilding() && !cityBuilding.isCollected) {
                    // Sets four consecutive inventory entries, socialType down to socialType-3, to
                    // 1.
                    for (int socialType = cityBuilding.getSocialType(), j = 0; j < 4; ++j) {
                        Inventory.set(socialType - j, 1);
                    }
                }
            }
        }
    }
    
    public final MapNode getSpawnTile() {
        final CityBuilding specialUnit = this.getSpecialUnit();
        return this.grid.getCell(specialUnit.getTileColumn() - 1, specialUnit.getTileRow() + 3);
    }
    
    public final int countAllEntities() {
        return this.collectReady(new Vector()).size();
    }
    
    public final void refreshSelection() {
        final Actor actor = this.findCharacterByType(3);
        if (actor != null && actor instanceof CityBuilding) {
            actor.notifyStateChanged(true);
        }
    }
    
    // Seconds left on the timer, or -1 when no slot is in use or the city is in states 6-8.
    public final int getTimeLeft() {
        int seconds;
        if (this.state != 6 && this.state != 7 && this.state != 8) {
            boolean anyUsed = false;
            for (int i = 0; i < CityManager.flagCount; ++i) {
                anyUsed = (anyUsed || this.minigameUsed[i]);
            }
            seconds = (anyUsed ? (this.nextSpawnDelay / 1000) : -1);
        }
        else {
            seconds = -1;
        }
        return seconds;
    }
    
    public final int getEfficiency() {
        final int value = this.animCount - this.kidCount;
        if (value <= this.lowThreshold) {
            return 100;
        }
        if (value >= this.highThreshold) {
            return 0;
        }
        // Between the two thresholds the percentage falls linearly. For example, low=2, high=12
        // and value=5 give 100 - 500/9 = 100 - 55 = 45.
        return 100 - value * 100 / (this.highThreshold - this.lowThreshold - 1);
    }
    
    public final int getLevel() {
        // The loop is meant to find the first threshold that diff stays below, giving index i-1. A
        // match at i=0 sets index to -1, which does not stop the search, so a later threshold can
        // still set it.
        final int diff = this.animCount - this.kidCount;
        int index = -1;
        for (int i = 0; i < 4; ++i) {
            if (index == -1) {
                if (diff < this.levelThresholds[i]) {
                    index = i - 1;
                }
            }
        }
        // An index of -1 when the loop ends counts as 3, so the level is 1. Otherwise it is 4
        // minus the index, e.g. index 0 gives 4 and index 2 gives 2.
        return 4 - ((index == -1) ? 3 : index);
    }
    
    public final void queueTutorialHint() {
        if (this.introPending) {
            this.frozen = true;
            LoadingLayer2.showSimple();
        }
    }
    
    public final void advanceTutorial() {
        if (this.flagMode6) {
            ++this.tutorialStep;
            Log2.log("MINIGAME ZURG: ", "Advance tutorial step -> " + this.tutorialStep);
            // Steps 0 to 3 show hints. Reaching 4 ends the tutorial, unlocks scrolling and zoom,
            // and starts the timed round. The step becomes -1, so later calls only increment from
            // there while flagMode6 is off.
            if (this.tutorialStep >= 4) {
                this.flagMode6 = false;
                Camera.canScrollX = true;
                Camera.setCanZoom(true);
                this.tutorialStep = -1;
                LoadingLayer2.hide();
                HudScreen.getInstance().setMode(HudScreen.HINT_NONE);
                this.startTimedRound();
            }
            else {
                LoadingLayer2.getInstance().getComponent(14).setVisible(false);
                switch (this.tutorialStep) {
                    case 0: {
                        this.tutorialHint = 1;
                        HudScreen.getInstance().setMode(HudScreen.HINT_FIRST);
                        break;
                    }
                    case 1: {
                        HudScreen.getInstance().setMode(HudScreen.HINT_FIRST);
                        break;
                    }
                    case 2: {
                        HudScreen.getInstance().setMode(HudScreen.HINT_SECOND);
                        break;
                    }
                    case 3: {
                        HudScreen.getInstance().setMode(HudScreen.HINT_FIRST);
                        this.tutorialHint = 3;
                        // Step 3 is where the initial targets are placed, before the overlay is
                        // shown again.
                        this.placeInitialTargets();
                        break;
                    }
                }
                LoadingLayer2.show();
            }
        }
    }
    
    public final void resetSelection() {
        resetActorTargets(false);
    }
    
    public final void updateRankings() {
        final Vector listCivilianUnits = this.listCivilianUnits();
        for (int i = 0; i < listCivilianUnits.size(); ++i) {
            final CityBuilding cityBuilding = (CityBuilding)listCivilianUnits.elementAt(i);
            cityBuilding.clearNeighbourBonus();
            int neighbours = 0;
            for (int j = 0; j < listCivilianUnits.size(); ++j) {
                final CityBuilding cityBuilding2 = (CityBuilding)listCivilianUnits.elementAt(j);
                // Only buildings with a different id that overlap count as neighbours, and none
                // count unless this building's base cost is positive. The bonus is cleared first
                // so it is recomputed, not accumulated.
                if (cityBuilding2.buildingId != cityBuilding.buildingId && this.boxesOverlap(cityBuilding, cityBuilding2) && cityBuilding.getBaseCost() > 0) {
                    ++neighbours;
                }
            }
            cityBuilding.setNeighbourBonus(GameBalance.getValue(23, 1, neighbours));
        }
        // Unit weights and enemy candidates are rebuilt after all bonuses change, so they see the
        // new values.
        UnitBrain.buildWeights();
        EnemyAi.rebuildCandidates();
    }
    
    public final int countMatching(final int unused, final int buildingId, final int group) {
        int count = 0;
        for (int i = 0; i < this.entities.size(); ++i) {
            final Object element = this.entities.elementAt(i);
            if (element instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)element;
                // With group <= 0 and a negative id, every visible collectable category-1 building
                // counts. Group 0 with an id matches that id. Any other group matches by table
                // group.
                if (cityBuilding.category == 1 && cityBuilding.canBeCollected() && !cityBuilding.isHidden() && ((group <= 0 && buildingId < 0) || (group == 0 && cityBuilding.buildingId == buildingId) || (group != 0 && group == BuildingTable.getGroup(cityBuilding.category, cityBuilding.buildingId)))) {
                    ++count;
                }
            }
        }
        return count;
    }
    
    static {
        // This bounds the minigameUsed scan in getTimeLeft, so that array needs at least 4
        // entries.
        CityManager.flagCount = 4;
        CityManager.targetType = 1;
    }
}
