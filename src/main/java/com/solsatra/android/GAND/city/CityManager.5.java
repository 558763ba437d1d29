package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.game.Analytics;
import com.solsatra.android.GAND.game.GameState;
import com.solsatra.android.GAND.game.InputState;
import com.solsatra.android.GAND.game.PlayerProfile;
import com.solsatra.android.GAND.game.RmsManager;
import com.solsatra.android.GAND.game.ServerClock;
import com.solsatra.android.GAND.game.SpriteBank;
import com.solsatra.android.GAND.game.TaskTracker;
import com.solsatra.android.GAND.game.UpgradeTable;
import com.solsatra.android.GAND.render.Camera;
import com.solsatra.android.GAND.screens.AnimationController;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.screens.MinigameScreen;
import com.solsatra.android.GAND.screens.MinigameScreen2;
import com.solsatra.android.GAND.screens.PopupDialog;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.TutorialScreen;
import com.solsatra.android.GAND.ui.ButtonListener;
import com.solsatra.android.GAND.util.FloatTweenValue;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.android.GAND.util.Persistable;
import com.solsatra.android.GAND.util.Position;
import com.solsatra.android.GAND.util.Serializer;
import com.solsatra.android.GAND.util.SortComparator;
import com.solsatra.android.GAND.util.Tweener;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.tilemap.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Manages one city: its tile grid, the actors in it, the building being placed, the minigame
 * tutorial steps and its save record.
 */
public final class CityManager
implements ButtonListener, Persistable {
    private static CityBuilding rootBuilding;
    private static int flagCount = 4;
    private static boolean initialized = false;
    private static SortComparator depthComparator = new DepthComparator();
    public int cellX;
    public int cellY;
    public int viewX;
    public int viewY;
    private Vector decorations;
    private int anchorScreenX;
    private int anchorScreenY;
    private int spawnTimer;
    private int eventTimer;
    public boolean canSave = true;
    private boolean autoScroll = true;
    public CityGrid grid = null;
    public int nextId = 1;
    public boolean showGrid = true;
    public int menuSelectedIndex = -1;
    public int minY = -1;
    public int maxY = -1;
    public Vector entities = new Vector<>();
    public Vector collectables = new Vector<>();
    private boolean firstLoad = true;
    public ActionQueue[] decorLayers = new ActionQueue[]{new ActionQueue(Log2.useVbos, false, 1), new ActionQueue(false, false, -1), new ActionQueue(Log2.useVbos, true, 3), new ActionQueue(false, true, -1)};
    private CityBuilding activeBuilding = null;
    public boolean exitRequested = false;
    public boolean isBonus = false;
    public boolean hasSelection = false;
    public Pedestrian pendingPedestrian = null;
    private int[][] buildingStates;
    private boolean cityEventsEnabled;
    public TimeWheel hud;
    public int spawnCount;
    Collectable pendingCollectable;
    public boolean allowCommand;
    public boolean pendingSave;
    public boolean pendingExit;
    public int kind2Count;
    public int kind4Count;
    public Pedestrian jafarBuilding;
    public int lastMenuAction;
    public int currentMinigame;
    private Pedestrian minigameTarget;
    private int pendingDelay;
    private int nextSpawnDelay;
    private boolean[] minigameUsed;
    private int lastSlot;
    public boolean flagMode6;
    public int jafarMode;
    public boolean flagMode7;
    public int scarTriggerStep;
    public boolean bonusMode;
    private int finishProgress;
    public int finishMode;
    public boolean exitEnabled;
    private Pedestrian[] decoyActors;
    public int bestCount;
    int state;
    public Camera camera;

    /**
     * Each call moves the tutorial on one step. After the third step the tutorial is hidden and
     * the bonus round starts. The Scar and Crow versions below follow the same three-step pattern.
     */
    private void advanceJafarTutorial() {
        if (this.flagMode7) {
            ++this.jafarMode;
            Log2.log("MINIGAME ZURG: ", "Jafar Advance tutorial step -> " + this.jafarMode);
            if (this.jafarMode >= 3) {
                Log2.log("MINIGAME ZURG: ", "Jafar Advance tutorial step over");
                this.flagMode7 = false;
                MinigameScreen2.getInstance().hideTutorial();
                this.startBonusRound();
            } else {
                MinigameScreen2.getInstance().getComponent(19).setVisible(false);
                switch (this.jafarMode) {
                    case 0: {
                        this.flagMode7 = true;
                        break;
                    }
                }
                MinigameScreen2.getInstance().showTutorial();
            }
        }
    }

    /**
     * After three steps the tutorial is hidden and the final round starts.
     */
    private void advanceScarTutorial() {
        if (this.bonusMode) {
            ++this.scarTriggerStep;
            Log2.log("MINIGAME ZURG: ", "Scar Advance tutorial step -> " + this.scarTriggerStep);
            if (this.scarTriggerStep >= 3) {
                Log2.log("MINIGAME ZURG: ", "Scar Advance tutorial step over");
                this.bonusMode = false;
                AnimationController.getInstance().hideTutorial();
                this.startFinalRound();
            } else {
                AnimationController.getInstance().getComponent(17).setVisible(false);
                AnimationController.getInstance().showTutorial();
            }
        }
    }

    /**
     * The three decoys are placed on the diagonal neighbours of the tile taken from row 61 of
     * buildingStates.
     */
    private void initNeighbours() {
        this.finishProgress = 0;
        this.screenToTile(this.getTile(61, 1), this.getTile(61, 2));
        this.decoyActors[0] = this.spawnAnimation(this.viewX + 1, this.viewY - 1);
        this.decoyActors[1] = this.spawnAnimation(this.viewX - 1, this.viewY - 1);
        this.decoyActors[2] = this.spawnAnimation(this.viewX + 1, this.viewY + 1);
        Analytics.setQuestFlag(21, true);
    }

    /**
     * After three steps the tutorial is only hidden. No round follows.
     */
    private void advanceCrowTutorial() {
        if (this.exitEnabled) {
            ++this.finishMode;
            Log2.log("MINIGAME ZURG: ", "Crow Advance tutorial step -> " + this.finishMode);
            if (this.finishMode >= 3) {
                Log2.log("MINIGAME ZURG: ", "Crow Advance tutorial step over");
                this.exitEnabled = false;
                MinigameScreen.getInstance().hideTutorial();
            } else {
                MinigameScreen.getInstance().getComponent(21).setVisible(false);
                switch (this.finishMode) {
                    case 0: {
                        this.exitEnabled = true;
                        break;
                    }
                }
                MinigameScreen.getInstance().showTutorial();
            }
        }
    }

    public static CityBuilding getRootBuilding() {
        return rootBuilding;
    }

    /**
     * Starts a counter attack for at most the first 50 idle units that have a brain.
     */
    public static void updateBuildings() {
        Vector vector = new Vector<>();
        GameState.getCity().collectIdleBuildings(vector);
        if (!vector.isEmpty()) {
            for (int i = 0; i < 50 && i < vector.size(); ++i) {
                Pedestrian pedestrian = (Pedestrian)vector.elementAt(i);
                UnitBrain unitBrain = (UnitBrain)pedestrian.brain;
                if (unitBrain != null) {
                    unitBrain.startCounterAttack();
                }
            }
        }
    }

    /**
     * Ends the attack for at most the first 5 idle units whose brain is waiting.
     */
    public static void stepActiveBuildings() {
        Vector vector = new Vector<>();
        GameState.getCity().collectIdleBuildings(vector);
        if (!vector.isEmpty()) {
            for (int i = 0; i < 5 && i < vector.size(); ++i) {
                Pedestrian pedestrian = (Pedestrian)vector.elementAt(i);
                UnitBrain unitBrain = (UnitBrain)pedestrian.brain;
                if (unitBrain == null || !unitBrain.waitingFlag) continue;
                unitBrain.endAttack();
            }
        }
    }

    public static void refreshBuildings() {
        Vector vector = new Vector<>();
        GameState.getCity().collectIdleBuildings(vector);
        if (!vector.isEmpty()) {
            for (int i = 0; i < vector.size(); ++i) {
                Pedestrian pedestrian = (Pedestrian)vector.elementAt(i);
                if (!pedestrian.isReady()) continue;
                pedestrian.setDelay(1);
            }
        }
    }

    /**
     * Rebuilds the decoration layers. On loads after the first, decorations already on target in
     * repeat layers are baked into one image batch and dropped from the list. All remaining
     * decorations are then sorted into layers by depth.
     */
    private void buildDecorVbos() {
        int layerId2 = 0;
        Log2.debug("creating bg decorations vbos");
        Image image = SpriteBank.createImage(0, 7);
        int n = this.decorations.size();
        for (int j = 0; j < this.decorLayers.length; ++j) {
            if (this.decorLayers[j].imageId >= 0) {
                image.select(this.decorLayers[j].imageId);
            }
            this.decorLayers[j].clear();
        }
        // The camera is set to the origin so that the baked decorations are drawn at world
        // positions.
        this.camera.setPosition(0, 0);
        for (int k = 0; k < this.decorLayers.length; ++k) {
            if (!this.decorLayers[k].repeat || this.firstLoad) continue;
            int id = image.beginBatch();
            int targetLayer = this.decorLayers[k].targetLayer;
            n = this.decorations.size();
            int i = 0;
            boolean drawn = false;
            // Decorations already on target are baked into the batch and dropped from the list.
            while (i < n) {
                TimedAction decor = (TimedAction)this.decorations.elementAt(i);
                if (decor.index == k && decor.isOnTarget()) {
                    decor.drawAction(this.camera, true);
                    // The element is removed in place, so i is not advanced and n shrinks. After
                    // the loop, n is the number of decorations that are still live.
                    this.decorations.removeElementAt(i);
                    --n;
                    drawn = true;
                    continue;
                }
                ++i;
            }
            image.endBatch();
            if (drawn) {
                // The batch only becomes current when at least one decoration was drawn into it.
                this.decorLayers[k].setCurrent(id);
            }
        }
        for (int l = 0; l < n; ++l) {
            TimedAction decor2 = (TimedAction)this.decorations.elementAt(l);
            int index = decor2.index;
            // A repeat layer sends its live decorations to its targetLayer, which must be a valid
            // index. In the initial layers, only the non-repeat layers have -1 as their target.
            if (this.decorLayers[index].repeat) {
                this.decorLayers[this.decorLayers[index].targetLayer].add(decor2);
                continue;
            }
            this.decorLayers[index].add(decor2);
        }
        for (; layerId2 < this.decorLayers.length; ++layerId2) {
            if (this.decorLayers[layerId2].repeat && !this.firstLoad || this.decorLayers[layerId2].isEmpty()) continue;
            CatalogHolder.sort(this.decorLayers[layerId2].items, depthComparator);
        }
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean inRange(int n, int n2, int n3) {
        return n >= n2 && n <= n3;
    }

    /**
     * n2 selects the table column: 0 is count, 1 is limit, and any other value is type.
     */
    private static int tileHash(int i, int n, int n2) {
        if (n2 == 0) {
            return BuildingTable.getUnitCount(i, n);
        }
        if (n2 == 1) {
            return BuildingTable.getUnitLimit(i, n);
        }
        return BuildingTable.getUnitType(i, n);
    }

    public final int getTile(int n, int n2) {
        return this.buildingStates[n][n2];
    }

    // Isometric conversion: a tile is 128 pixels wide and 64 pixels high.
    public final void screenToTile(int x, int y) {
        float dx = x - this.grid.bounds.x;
        // Doubling dy turns the 2:1 diamond into a square, so col and row come from the difference
        // and the sum of the offsets. Example: dx=320 and raw dy=32 give dy=64, so
        // col=floor(256/128)=2 and row=floor(384/128)=3. floor keeps negative offsets on the
        // correct tile.
        float dy = (y - this.grid.bounds.y) * 2.0f;
        int col = (int)Math.floor((dx - dy) / 128.0f);
        int row = (int)Math.floor((dx + dy) / 128.0f);
        this.viewX = col;
        this.viewY = row;
    }

    public final void tileToScreen(int col, int row) {
        this.cellX = ((col + row << 6) + (int)this.grid.bounds.x);
        this.cellY = ((row - col << 5) + (int)this.grid.bounds.y);
    }

    /**
     * Returns null for a negative index, for an index at or beyond the grid size, or when no grid
     * exists.
     */
    public final MapNode getCell(int x, int y) {
        if (x < 0 || y < 0 || this.grid == null || this.grid.getCell(x, y) == null) {
            return null;
        }
        if (x < this.grid.width) {
            if (y < this.grid.height) {
                return this.grid.getCell(x, y);
            }
        }
        return null;
    }

    public final Pedestrian findObjectAt(int n, int n2) {
        this.isBuildingActive(0);
        Log2.checkpoint();
        this.screenToTile(this.getTile(0, 1), this.getTile(0, 2));
        return this.spawnPedestrian(n, this.viewX, this.viewY);
    }

    public final Pedestrian findObjectAtTile(int n, int n2) {
        this.screenToTile(this.getTile(n2, 1), this.getTile(n2, 2));
        return this.getOrCreatePedestrian(n, this.viewX, this.viewY);
    }

    public final CityBuilding findBuildingById(int pred, int predId) {
        for (int i = 0; i < this.entities.size(); ++i) {
            Object elementAt = this.entities.elementAt(i);
            if (!(elementAt instanceof CityBuilding)) continue;
            CityBuilding cityBuilding = (CityBuilding)elementAt;
            if (cityBuilding.category != pred || cityBuilding.buildingId != predId) continue;
            return cityBuilding;
        }
        return null;
    }

    /**
     * The target comes from the table for the player's next level. The result is 0 when finished
     * and negative once the built count exceeds the target.
     */
    public final int getRemainingBuildTime(int kind, int type) {
        int buildTime = this.getBuildTime(kind, type);
        int sumValues = BuildingTable.sumValues(kind, type, PlayerProfile.getNextLevel());
        return sumValues - buildTime;
    }

    public final int getBuildTime(int kind, int type) {
        if (type == 4) {
            Log2.debug("Stich fountain");
        }
        // Units in the city plus any recorded in the upgrade table for this building.
        int countUnits = this.countUnits(kind, type);
        int buildingIndex = UpgradeTable.findBuildingIndex(kind, type);
        if (buildingIndex >= 0) {
            countUnits += UpgradeTable.getBuildingCount(buildingIndex);
        }
        return countUnits;
    }

    public final void triggerSocialBoost(int category, int buildingId) {
        CityBuilding cityBuilding = this.findBuildingById(category, buildingId);
        if (cityBuilding == null) {
            Log2.debug("TriggerSocialBoostForBuilding(): WARNING. Building with category  " + category + " and Id " + buildingId + " wasn't found in the player's city !!!");
        } else {
            Log2.log("SOCIAL-BOOST", "Enable social boost");
            cityBuilding.isSocialActive = true;
            // The boost is applied with the negative of the building's current boostValue.
            cityBuilding.applyBoost(6, -cityBuilding.boostValue);
        }
    }

    /**
     * Exactly zero. An over-built count is negative and does not count as finished.
     */
    public final boolean isFinished(int kind, int type) {
        return this.getRemainingBuildTime(kind, type) == 0;
    }

    public final Vector collectReady(Vector output) {
        output.removeAllElements();
        for (int i = 0; i < this.entities.size(); ++i) {
            Actor actor = (Actor)this.entities.elementAt(i);
            if (!(actor instanceof Pedestrian)) continue;
            Pedestrian pedestrian = (Pedestrian)actor;
            if (!pedestrian.isIdle()) continue;
            output.addElement(pedestrian);
        }
        return output;
    }

    /**
     * Only buildings in category 0 are considered. producingOnly skips socially boosted buildings,
     * and idleOnly keeps only buildings whose state is ProducingState.
     */
    public final Vector getBuildingsFiltered(boolean producingOnly, boolean idleOnly) {
        Vector vector = new Vector<>();
        for (int i = 0; i < this.entities.size(); ++i) {
            Object elementAt = this.entities.elementAt(i);
            if (!(elementAt instanceof CityBuilding)) continue;
            CityBuilding cityBuilding = (CityBuilding)elementAt;
            if (cityBuilding.category != 0 || producingOnly && cityBuilding.isSocialBoosted || idleOnly && !(cityBuilding.state instanceof ProducingState)) continue;
            vector.addElement(elementAt);
        }
        return vector;
    }

    /**
     * The first flag places the building under the pointer and starts dragging it. Otherwise it is
     * placed at the nearest free cell to the screen centre. The second flag is stored as isBonus
     * and, when false, turns off collecting.
     */
    public final void placeBuilding(int n, int n2, int n3, int n4, boolean b, boolean b2) {
        final CityBuilding building = CityBuilding.create(n, n2, this, 0);
        if (!b2) {
            building.canCollect = false;
        }
        this.addEntity((Actor)building);
        this.activeBuilding = building;
        this.hud.reset();
        this.activeBuilding.setRotation(1);
        this.exitRequested = true;
        this.isBonus = b2;
        this.hasSelection = false;
        if (b) {
            this.setTileOrigin(InputState.getPointerX(), InputState.getPointerY());
            this.focusOn2(building, this.cellX, this.cellY);
            this.activeBuilding.setState(TurnState.getInstance());
            this.anchorScreenX = InputState.getPointerStartX();
            this.anchorScreenY = InputState.getPointerStartY();
            this.startDrag(this.activeBuilding);
            this.camera.setMode(1);
            this.setCityState(2);
        } else {
            this.setTileOrigin(GLLib.getScreenWidth() / 2, GLLib.getScreenHeight() / 2);
            this.focusOn2(building, this.cellX, this.cellY);
            final MapNode freeCell = this.grid.findFreeCell(building.getTileColumn(), building.getTileRow(), building.getWidthTiles(), building.getHeightTiles(), building.getBasePadding());
            if (freeCell != null) {
                building.setPosition(freeCell.pixelX, freeCell.pixelY);
            }
            // A building that cannot be placed at the chosen cell opens the panel state instead of
            // the drag state.
            if (this.canPlace(this.activeBuilding)) {
                this.activeBuilding.setState(DragState.getInstance());
            } else {
                this.activeBuilding.setState(PanelState.getInstance());
            }
            this.camera.setMode(0);
            this.activeBuilding.moveTo(1000, -1, 2);
            this.setCityState(3);
        }
    }

    public final void addCollectable(Collectable item) {
        this.collectables.addElement(item);
        if (item.hasTarget()) {
            this.pendingCollectable = item;
        }
    }

    /**
     * The target is chosen by mode. Mode 3 flies to the building that spawned the collectable,
     * mode 2 to its target pedestrian, and any other mode to a HUD element picked by
     * collectableId, converted to world coordinates.
     */
    public final void collectCollectable(Collectable collectable, boolean collectGroup, boolean sound) {
        GameState.getCity();
        if (isOverlayOpen()) {
            Analytics.trackAction(38);
            if (collectable.hasTarget()) {
                Analytics.trackAction(100);
            }
        }
        Position position;
        if (collectable.mode == 3) {
            final CityBuilding source = collectable.spawnInfo;
            position = new Position(source.getCenterX(), source.getCenterY(), 0.0f);
            Tweener.tween(collectable.position, position, 1, 500.0f, 0.0f, collectable);
            Tweener.tween(collectable.speed, FloatTweenValue.of(0, 25.0f), 0, 1000.0f, 0.0f, null);
        }
        else if (collectable.mode == 2) {
            final Pedestrian target = collectable.target;
            position = new Position(target.getScreenX(), target.getScreenY(), 0.0f);
            Tweener.tween(collectable.position, position, 1, 500.0f, 0.0f, collectable);
            Tweener.tween(collectable.speed, FloatTweenValue.of(0, 25.0f), 0, 1000.0f, 0.0f, null);
        }
        else {
            Position hudPosition;
            switch (collectable.collectableId) {
                case -7: {
                    hudPosition = GameMenuScreen.getInstance().getButton(13).position;
                    break;
                }
                case -6: {
                    hudPosition = GameMenuScreen.getInstance().getComponent(9).position;
                    break;
                }
                case -5: {
                    hudPosition = GameMenuScreen.getInstance().getButton(12).position;
                    break;
                }
                case -2: {
                    hudPosition = GameMenuScreen.getInstance().getComponent(5).position;
                    break;
                }
                case -1: {
                    hudPosition = GameMenuScreen.getInstance().getComponent(15).position;
                    break;
                }
                default: {
                    if (collectable.mode == 0) {
                        hudPosition = QuickHud.getInstance().getButton(16).position;
                        break;
                    }
                    if (collectable.mode == 4) {
                        hudPosition = GameMenuScreen.getInstance().getButton(13).position;
                        break;
                    }
                    hudPosition = QuickHud.getInstance().getButton(11).position;
                    break;
                }
            }
            position = new Position(GameState.getViewport().toWorldX((int)hudPosition.x), GameState.getViewport().toWorldY((int)hudPosition.y), 0.0f);
            Tweener.tween(collectable.position, position, 1, 500.0f, 0.0f, collectable);
            Tweener.tween(collectable.speed, FloatTweenValue.of(0, 25.0f), 0, 1000.0f, 0.0f, null);
        }
        MapObject.create(17, 1, collectable.container, collectable.getScreenX(), collectable.getScreenY(), true).attachCollectable(collectable);
        collectable.posX = (int)position.x;
        collectable.posY = (int)position.y;
        collectable.angle = 0.0f;
        collectable.active = sound;
        if (collectable.container != null) {
            // The container's sprite target is reset only when it still points at this
            // collectable.
            final ConnectedState connectedState = collectable.container.spriteTarget;
            if (connectedState.target == collectable) {
                connectedState.reset();
            }
        }
        // The collectable is marked collected before its siblings are visited, so the group loop
        // cannot select it again. The recursive calls pass false, so the recursion goes only one
        // level deep.
        collectable.state2 = 2;
        if (collectGroup) {
            final int groupId = collectable.groupId;
            Log2.log("COLLECTABLE: ", "Collect Siblings! id: " + groupId);
            for (int i = 0; i < this.collectables.size(); ++i) {
                final Collectable q = (Collectable)this.collectables.elementAt(i);
                Log2.log("COLLECTABLE: ", "Collect Siblings! id: " + groupId + ", idOther: " + q.groupId);
                if (q.groupId == groupId && q.state2 != 2) {
                    Log2.log("COLLECTABLE: ", "Collect Siblings! Sibling found");
                    this.collectCollectable(q, false, sound);
                }
            }
        }
        // Only collectables with a non-negative id count toward the task. The negative ids are the
        // HUD-bound kinds listed above.
        if (sound && collectable.collectableId >= 0) {
            TaskTracker.get().advanceOne(5);
        }
    }

    @Override
    public final void load(final DataInputStream dataInputStream) throws IOException {
        this.readCity(dataInputStream, RmsManager.rmsVersion);
    }

    /**
     * The write order here is the save format and must match what readCity reads back for the same
     * rmsVersion; adding, removing or reordering a field changes the format.
     */
    @Override
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        ActorState savedState;
        Position position;
        // A building still being placed is taken off the grid and parked, so the record holds its
        // parked form. Its position and state are kept in locals so they can be put back after
        // writing.
        if (this.activeBuilding != null && !this.exitRequested && this.state != 1) {
            position = new Position(this.activeBuilding.position);
            savedState = this.activeBuilding.state;
            this.activeBuilding.saveCurrentPosition();
            this.activeBuilding.setRotation(0);
            this.removeFromGrid(this.activeBuilding);
            this.activeBuilding.saveState();
            this.parkBuilding(this.activeBuilding);
        }
        else {
            savedState = null;
            position = null;
        }
        dataOutputStream.writeBoolean(this.canSave);
        dataOutputStream.writeBoolean(this.autoScroll);
        dataOutputStream.writeInt(this.nextId);
        dataOutputStream.writeInt(this.spawnTimer);
        dataOutputStream.writeInt(this.eventTimer);
        dataOutputStream.writeBoolean(this.cityEventsEnabled);
        dataOutputStream.writeInt(this.spawnCount);
        dataOutputStream.writeInt(this.kind2Count);
        dataOutputStream.writeInt(this.kind4Count);
        dataOutputStream.writeBoolean(this.showGrid);
        // writeByte keeps only the low 8 bits, so these three fields must stay within a signed
        // byte's range; the -1 "unset" value is written as 0xFF.
        dataOutputStream.writeByte(this.menuSelectedIndex);
        dataOutputStream.writeByte(this.minY);
        dataOutputStream.writeByte(this.maxY);
        dataOutputStream.writeShort(this.lastMenuAction);
        dataOutputStream.writeInt(this.pendingDelay);
        dataOutputStream.writeInt(this.nextSpawnDelay);
        // flagCount sets how many flags are written, so minigameUsed must have at least that many
        // entries.
        for (int i = 0; i < CityManager.flagCount; ++i) {
            dataOutputStream.writeBoolean(this.minigameUsed[i]);
        }
        dataOutputStream.writeInt(this.lastSlot);
        // This stores a position in the entity list, not the actor, so it only stays valid because
        // the loop below writes one record per entity. -1 means the target is absent.
        dataOutputStream.writeInt(this.entities.indexOf(this.minigameTarget));
        dataOutputStream.writeInt(this.currentMinigame);
        dataOutputStream.writeBoolean(this.flagMode6);
        dataOutputStream.writeBoolean(this.flagMode7);
        dataOutputStream.writeBoolean(this.bonusMode);
        dataOutputStream.writeBoolean(this.allowCommand);
        dataOutputStream.writeBoolean(this.pendingSave);
        dataOutputStream.writeBoolean(this.pendingExit);
        dataOutputStream.writeInt(this.bestCount);
        // The count covers every entity, including those written as null, so that saved indices
        // such as the minigame target keep pointing at the same slot on load.
        dataOutputStream.writeInt(this.entities.size());
        for (int n = 0; n < this.entities.size(); ++n) {
            final Actor actor = (Actor)this.entities.elementAt(n);
            // The building being placed and the pending pedestrian are written as null only while
            // exitRequested is set. Otherwise every entity goes through the checks below.
            if (actor != this.activeBuilding && actor != this.pendingPedestrian || !this.exitRequested) {
                if (actor instanceof CityBuilding && actor.state == BuildingStateStoring.getInstance()) {
                    Serializer.write((Persistable)null, dataOutputStream);
                }
                else if (this.isInSpecialState() && actor instanceof Pedestrian) {
                    final Pedestrian pedestrian = (Pedestrian)actor;
                    if (pedestrian.isLocked()) {
                        Serializer.write((Persistable)null, dataOutputStream);
                    }
                    else if (pedestrian.kind != 29 && pedestrian.kind != 24 && pedestrian.kind != 28) {
                        if (pedestrian == this.jafarBuilding) {
                            Serializer.write((Persistable)null, dataOutputStream);
                        }
                        else {
                            Serializer.write(actor, dataOutputStream);
                        }
                    }
                    else {
                        Serializer.write((Persistable)null, dataOutputStream);
                    }
                }
                else if (actor instanceof MapObject) {
                    final MapObject mapObject = (MapObject)actor;
                    if (mapObject.fixed && mapObject.variant < 0) {
                        Serializer.write(actor, dataOutputStream);
                    }
                    else {
                        Serializer.write((Persistable)null, dataOutputStream);
                    }
                }
                else {
                    Serializer.write(actor, dataOutputStream);
                }
            }
            else {
                Serializer.write((Persistable)null, dataOutputStream);
            }
        }
        dataOutputStream.writeInt(this.collectables.size());
        for (int j = 0; j < this.collectables.size(); ++j) {
            ((Collectable)this.collectables.elementAt(j)).save(dataOutputStream);
        }
        // Like the minigame target, the pending collectable is saved as its index in collectables,
        // or -1 when it is absent.
        dataOutputStream.writeInt(this.collectables.indexOf(this.pendingCollectable));
        dataOutputStream.writeInt((int)Log2.roundValue(this.camera.getViewX()));
        dataOutputStream.writeInt((int)Log2.roundValue(this.camera.getViewY()));
        dataOutputStream.writeInt(this.camera.zoomPercent);
        if (PopupDialog.getInstance().active) {
            dataOutputStream.writeInt(PopupDialog.getInstance().popupValue);
        }
        else {
            dataOutputStream.writeInt(-1);
        }
        final TutorialScreen instance = TutorialScreen.getInstance();
        // Tutorial step 26 is saved as -1, the same value as no tutorial.
        if ((instance.active && instance.step != 26) ? true : false) {
            dataOutputStream.writeInt(TutorialScreen.getInstance().step);
        }
        else {
            dataOutputStream.writeInt(-1);
        }
        Log2.saveComponent(dataOutputStream, QuickHud.getInstance());
        // Undoes the parking done at the top, under the same conditions, so saving leaves the live
        // building as it was.
        if (this.activeBuilding != null && !this.exitRequested) {
            if (this.state != 1) {
                this.activeBuilding.restoreState();
                this.activeBuilding.restoreCurrentPosition();
                this.restoreBuilding(this.activeBuilding);
                this.activeBuilding.position.set(position);
                this.activeBuilding.setState(savedState);
            }
        }
        // Only the player's own city writes the task tracker, and a flag comes first so the reader
        // knows whether that block follows.
        if (this == GameState.getPlayerCity()) {
            dataOutputStream.writeBoolean(true);
            Log2.saveComponent(dataOutputStream, TaskTracker.get());
        }
        else {
            dataOutputStream.writeBoolean(false);
        }
        // Both the local time and the server time are written so the two clocks can be compared
        // when the city is loaded.
        dataOutputStream.writeLong(GLLib.getCurrentTime());
        dataOutputStream.writeLong(ServerClock.now());
        dataOutputStream.writeBoolean(CityManager.initialized);
    }

    /**
     * The two arrays are parallel: each listed type is paired with the argument at the same index.
     * A type is only added when no building of that type exists yet.
     */
    public final void ensureBuildings(boolean keepCamera, final int... types) {
        final int[] array = { 27, 18, 33, 31 };
        final int[] array2 = { 4, 49, 4, 55 };
        for (final int type : types) {
            for (int n4 = 0; n4 < 4; ++n4) {
                if (type == array[n4] && this.findBuildingByType(type) == null) {
                    this.addBuildingOfType(type, array2[n4]);
                }
            }
        }
        // Unless the camera is kept, it moves to the tile stored in row 0 of buildingStates.
        if (!keepCamera) {
            final int tile = this.getTile(0, 1);
            final int tile2 = this.getTile(0, 2);
            this.camera.moveToTarget(tile, tile2, 500, -1, 0);
        }
    }

    /**
     * The sprite is stopped before the object is removed. The return value is the result of
     * removeEntity.
     */
    public final boolean detachQueued(final MapObject mapObject) {
        mapObject.sprite3.stop();
        return this.removeEntity(mapObject);
    }
}
