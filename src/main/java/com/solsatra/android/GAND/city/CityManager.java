package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.Game;
import com.solsatra.android.GAND.balance.SaveInfo;
import com.solsatra.android.GAND.balance.SoundPlayer;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.quest.ButtonListener;
import com.solsatra.android.GAND.social.Visit;
import com.solsatra.android.GAND.ui.Popup;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.android.GAND.util.OrderComparator;
import com.solsatra.android.GAND.util.Persistable;
import com.solsatra.android.GAND.util.TimeUtil;
import com.solsatra.android.GAND.util.Vec2;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.pack.Pack;
import com.solsatra.gllib.tilemap.AnimationPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public final class CityManager implements ButtonListener, Persistable {
    private static CityBuilding rootBuilding;
    private static Actor activeCity;
    private static AnimationPlayer[] sOverlaySprites = null;
    private static final int[] overlayLayers = {0, 1, 2};
    private static int fireIntensity = 1000;
    public static int kitBlocks = 19;
    private static int villainLimit = 5;
    private static int flagCount = 4;
    public static boolean[] featureFlags = new boolean[36];
    public static int startingRounds = 1;
    private static int roundStep = 2;
    public static int firstX = 49;
    public static int secondY = 33;
    public static int secondX = 51;
    public static int firstY = 53;
    private static boolean autoPlay = false;
    private static long pendingTimeMs = TimeUtil.now(0L);
    private static boolean paused = false;
    public static int pendingEventId = -1;
    public static int pedestrianDrawCount = 0;
    public static int unitDrawCount = 0;
    public static int otherDrawCount = 0;
    private static OrderComparator depthComparator = new StateComparator();
    public static int maxAttempts = 3;
    private static int checkDelay = 1000;
    private static int retryCount = 3;
    private static int tutorialDelay = 1000;
    private static int rewardDelay = 1000;
    private static int bonusDelay = 1000;
    public int cellX;
    public int cellY;
    public int viewX;
    public int viewY;
    private Vector decorations;
    private int idleTimer;
    private int selectedX;
    private int selectedY;
    private int stepX;
    private int stepY;
    public boolean cityLoaded;
    public boolean loaded;
    private CityBuilding homeBuilding;
    public boolean initialized = false;
    public boolean visible = true;
    private boolean drawEnabled = true;
    public CityGrid grid = null;
    HudScreen hud = null;
    private Vec2 cameraMin = new Vec2();
    private Vec2 cameraMax = new Vec2();
    public int zoomLevel = 1;
    public boolean bonusMode = true;
    public int selectedType = -1;
    public int focusedIndex = -1;
    public int menuIndex = -1;
    public Vector actors = new Vector<>();
    public Vector pendingActors = new Vector<>();
    Pedestrian pendingUnit = null;
    private boolean introPending = true;
    public BuildSlot[] buildSlots = {new BuildSlot(Log2.enabled, false, 1), new BuildSlot(false, false, -1),
            new BuildSlot(Log2.enabled, true, 3), new BuildSlot(false, true, -1)};
    private CityBuilding movingBuilding = null;
    public boolean editMode = false;
    public boolean moveMode = false;
    public boolean inMenuMode = false;
    public boolean tutorialActive = false;
    public boolean inputEnabled = true;
    public Pedestrian minigameTarget = null;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    private int[][] hotspots;
    private boolean pendingSave;
    public CityEffects effects;
    public CityEvents events;
    public int elapsed;
    public int targetX;
    public int targetY;
    Placement placement;
    public boolean dragging;
    public boolean scrolling;
    public boolean zooming;
    public int scrollX;
    public int scrollY;
    public Pedestrian selectedUnit;
    private boolean transitioning;
    public Pedestrian hoveredUnit;
    private Mission currentMission;
    private int fireLevel;
    public int villainTrigger;
    public int minigameType;
    private Pedestrian villain;
    private int villainTimer;
    private int villainPhase;
    private boolean[] minigameUsed;
    private int lastIndex;
    public int spawnCount;
    private int spawnedUnitCount;
    public int level;
    private int gainedProgress;
    private int progress;
    private boolean phaseWarned;
    public boolean showHud;
    public boolean showBuildings;
    public int selectedMenu;
    public int goal;
    private int gainedGoal;
    public boolean canScroll;
    public boolean canZoom;
    public boolean locked;
    public boolean canSelect;
    public boolean canBuild;
    public boolean canMove;
    public boolean canSell;
    public Pedestrian[] slots;
    private int slotIndex;
    private int stormDelay;
    Mission nextMission;
    private int eventTimer;
    private int effectTimer;
    private int buildTimer;
    private int spawnTimer;
    public int countdownTimer;
    private int lockTimer;
    private int exitTimer;
    private int minigameTimer;
    private int animCount;
    private int savedDelay;
    private int scrollTimer;
    private int buttonTimer;
    private int curedCount;
    public int cureProgress;
    private int finishProgress;
    public int finishGoal;
    private int minDelay;
    private int maxDelay;
    private int roundAngle;
    private int roundLimit;
    private int batchCounter;
    public int bestCount;
    private int possibleChoices;
    private Pedestrian followedUnit;
    int animFrame;
    private int lastTouchX;
    private int lastTouchY;
    public int comboIndex;
    private int comboTimer;
    public boolean allowInput;
    private int focusDistance;
    private int focusDistanceFar;
    private int extraTime;
    private int countdownPhase;
    private int exitDelay;
    private int busyTimer;
    private int tutorialStep;
    private int matchId;
    private int loadedBuildingCount;
    private int pendingButton;
    private int pendingButtonTimer;
    private int secondPick;
    private int lastHighlighted;
    private int batchSize;
    public int[] laneTypes;
    private int[] counts;
    private int[] thresholds;
    private int thresholdCursor;
    public int selectedLane;
    private int laneTimer;
    public boolean autoCollect;
    private int collectX;
    private int collectY;
    public int pendingDialog;
    private int dialogTimer;
    public boolean firstVisit;
    private Pedestrian[] decoyUnits;
    public int bonusX;
    public int bonusY;
    public boolean bonusActive;
    private int[] levelThresholds;
    private int thresholdIndex;
    private boolean skipSaveOnExit;
    boolean pendingExit;
    public boolean saveLocked;
    int busyCounter;
    public Camera camera;
    private boolean firstFrame;
    boolean frozen;

    public CityManager() {
        int[] dims = {64, 3};
        // Each of the 64 hotspot rows holds {flag, x, y}; initFromMap sets the flag to 1 and
        // stores the map position, so a hotspot index read from map data must stay below 64.
        hotspots = (int[][]) Array.newInstance(int.class, dims);
        pendingSave = false;
        effects = null;
        events = null;
        elapsed = 0;
        targetX = -1;
        targetY = -1;
        placement = null;
        dragging = false;
        scrolling = false;
        zooming = false;
        scrollX = 0;
        scrollY = 0;
        selectedUnit = null;
        transitioning = false;
        hoveredUnit = null;
        currentMission = null;
        // Every new city starts from the shared static fire intensity, and minigameUsed below gets
        // one flag per entry of the static flagCount.
        fireLevel = fireIntensity;
        villainTrigger = -1;
        minigameType = -1;
        villain = null;
        villainTimer = 0;
        villainPhase = 0;
        minigameUsed = new boolean[flagCount];
        lastIndex = -1;
        spawnCount = 0;
        spawnedUnitCount = 0;
        level = 0;
        gainedProgress = 0;
        progress = 0;
        phaseWarned = false;
        showHud = true;
        showBuildings = true;
        selectedMenu = -1;
        goal = 0;
        gainedGoal = 0;
        canScroll = true;
        canZoom = true;
        locked = false;
        canSelect = true;
        canBuild = true;
        canMove = true;
        canSell = true;
        slots = new Pedestrian[3];
        slotIndex = 0;
        stormDelay = 5000;
        nextMission = null;
        eventTimer = 0;
        effectTimer = 0;
        buildTimer = 0;
        spawnTimer = 0;
        countdownTimer = 0;
        lockTimer = 0;
        exitTimer = 0;
        minigameTimer = 0;
        animCount = 0;
        savedDelay = 0;
        scrollTimer = 0;
        buttonTimer = 0;
        curedCount = 0;
        cureProgress = 0;
        finishProgress = 0;
        finishGoal = 0;
        minDelay = 0;
        maxDelay = 0;
        roundAngle = 0;
        roundLimit = 0;
        batchCounter = 0;
        bestCount = 0;
        possibleChoices = 0;
        followedUnit = null;
        animFrame = 0;
        lastTouchX = 0;
        lastTouchY = 0;
        comboIndex = -1;
        comboTimer = 0;
        allowInput = true;
        focusDistance = 0;
        focusDistanceFar = 0;
        extraTime = 0;
        countdownPhase = 0;
        exitDelay = 0;
        busyTimer = 0;
        tutorialStep = 0;
        matchId = 0;
        loadedBuildingCount = 0;
        pendingButton = 0;
        pendingButtonTimer = 0;
        secondPick = -1;
        lastHighlighted = -1;
        batchSize = 100;
        laneTypes = new int[3];
        counts = new int[3];
        thresholds = new int[5];
        thresholdCursor = 0;
        selectedLane = -1;
        laneTimer = 0;
        autoCollect = true;
        collectX = 0;
        collectY = 0;
        pendingDialog = -1;
        dialogTimer = 0;
        firstVisit = true;
        decoyUnits = new Pedestrian[3];
        bonusX = 0;
        bonusY = 0;
        bonusActive = false;
        // One threshold per level step, all starting at 0; thresholdIndex walks through them from
        // the start.
        levelThresholds = new int[]{0, 0, 0, 0};
        thresholdIndex = 0;
        skipSaveOnExit = false;
        pendingExit = false;
        saveLocked = false;
        busyCounter = 0;
        camera = new Camera();
        firstFrame = true;
        frozen = false;
    }

    private void setTileOrigin(int x, int y) {
        Camera cam = camera;
        // Converts a world position to screen coordinates through this city's camera, so the
        // result depends on the camera's current scroll and zoom.
        cellX = cam.worldToScreenX(x);
        cellY = cam.worldToScreenY(y);
    }

    private void showConfirmPopup(int messageId, int extra) {
        // Both listeners are handed this city, so the confirm and cancel actions act on this
        // manager rather than on Game.currentCity.
        SoundPlayer.play(33);
        Popup.showConfirm(StringTable.get(messageId), StringTable.get(32904), null, new ConfirmAcceptListener(this),
                new ConfirmCancelListener(this));
    }

    private void moveSelected(int x, int y) {
        selectedX = x;
        selectedY = y;
        // The selection is refreshed before moving so viewX and viewY reflect the new position.
        // Subtracting the drag offset stored by beginDrag keeps the building under the same point
        // that was grabbed.
        updateSelection();
        // For example, grabbing at 110 with the building's view x at 100 stores an offset of 10; a
        // later view x of 150 then places the building at 140.
        moveSelectionTo(viewX - dragOffsetX, viewY - dragOffsetY);
        // cellX and cellY were just set by moveSelectionTo, so the building follows the selection
        // without a second conversion.
        movingBuilding.setPosition(cellX, cellY);
    }

    private CityBuilding getBuildingAt(int x, int y) {
        MapNode node = getNodeAt(x, y);
        // Returns null both for positions outside the grid and for nodes that hold no building.
        return node != null ? node.getBuilding() : null;
    }

    private void placeUnit(int type, int nodeIndex) {
        clearSelection();
        MapNode node = getNodeByIndex(nodeIndex);
        Pedestrian unit = createUnit(type, node.tileX, node.tileY);
        // The unit is briefly put in state 1 so the sound and the tutorial update see a freshly
        // placed unit. It is then reset to state 0 with a cleared path and refreshed before its
        // first update.
        unit.setState(1);
        SoundPlayer.play(42);
        cityLoaded = true;
        Tutorial.update();
        unit.setState(0);
        unit.resetPath();
        unit.moving = false;
        unit.refreshAnimation();
        unit.update();
    }

    private Pedestrian spawnWanderer(int x, int y) {
        Pedestrian unit = spawnUnitAt(29, x, y);
        unit.initWander();
        unit.setBehavior(5);
        // spawnedUnitCount only counts wanderers spawned here, not units created through other
        // paths.
        spawnedUnitCount++;
        return unit;
    }

    /** Counts visible buildings of the given type; type 1 only counts those not owned by the player. */
    private int countBuildings(int type, int subType) {
        int count = 0;
        for (int i = 0; i < actors.size(); i++) {
            Object actor = actors.elementAt(i);
            if (actor instanceof CityBuilding) {
                CityBuilding building = (CityBuilding) actor;
                if (building.type == type && building.subType == subType && !building.isHidden()) {
                    // Type 1 buildings are counted only when someone other than the player owns
                    // them. Type 0 buildings are counted whatever their owner, and no other type
                    // is ever counted.
                    if (building.type == 1 && building.ownerId != Session.getPlayerId()) {
                        count++;
                    } else if (building.type == 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** Builds a fresh city and copies the state of the given one into it through a serialization round trip. */
    public static CityManager createCopy(int mode, CityManager source) {
        // The map data is loaded before the saved state is applied, so load() has a grid to fill
        // in.
        CityManager copy = new CityManager();
        copy.loadMapData(0);
        if (source != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                DataOutputStream out = new DataOutputStream(stream);
                // A write or read failure is only printed. The copy is still marked initialized
                // and made current, keeping whatever state it reached by then.
                source.save(out);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(stream.toByteArray());
                copy.load(new DataInputStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The copy always replaces Game.currentCity, whatever the mode.
        copy.initialized = true;
        Game.currentCity = copy;
        return copy;
    }

    public static CityManager loadFromRms(int mapId, DataInputStream stream, int version) {
        CityManager city = new CityManager();
        short[][] mapData = city.loadMapData(mapId);
        // loaded turns true only if readCity finishes without throwing.
        city.loaded = false;
        try {
            city.readCity(stream, version);
            city.loaded = true;
        } catch (Exception e) {
            Log2.log("RMS", "Exception! e: " + e);
            // After a failed read the half-filled manager is thrown away and a fresh one gets new
            // map data. This way the rebuild below never mixes partly loaded state with the map
            // defaults.
            city = new CityManager();
            mapData = city.loadMapData(mapId);
        }
        if (!city.loaded) {
            Log2.log("RMS", "Error! couldn't load city from RMS!");
            // This is reached only when reading failed; the city is then rebuilt from the map and
            // set up as a new city.
            city.buildFromMap(mapId, mapData);
            city.initNewCity();
        } else {
            Log2.log("RMS", "Ok! loaded city from RMS just fine!");
        }
        city.initialized = true;
        // Only map 0 becomes the current city; other maps are returned without being registered.
        if (mapId == 0) {
            Game.currentCity = city;
        }
        return city;
    }

    public static CityManager fromBytes(int mapId, byte[] data, boolean latestFormat) throws IOException {
        return fromBytes(0, data, latestFormat, true);
    }

    public static CityManager fromBytes(int mapId, byte[] data, boolean latestFormat, boolean complete)
            throws IOException {
        CityManager city = new CityManager();
        city.loadMapData(mapId);
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
        // In the latest format the stream is read as-is. Older data is read with
        // SaveInfo.currentVersion passed explicitly.
        if (latestFormat) {
            city.load(stream, complete);
        } else {
            city.load(stream, SaveInfo.currentVersion, complete);
        }
        if (mapId == 0) {
            Game.currentCity = city;
        }
        return city;
    }

    private Pedestrian spawnUnit(int type, int x, int y, boolean enabled) {
        MapNode node = grid.getNode(x, y);
        Pedestrian unit = new Pedestrian();
        // The unit is added to the actor list before it is enabled, so it is already tracked when
        // its enabled state changes.
        unit.init(2, type, this, node);
        addActor(unit);
        unit.setEnabled(enabled);
        return unit;
    }

    private Pedestrian spawnVillain(int villainType, boolean noTimer, int delay) {
        return spawnVillain(villainType, noTimer, delay, true);
    }

    /** Spawns the villain of the given type unless another minigame is running or waiting. */
    private Pedestrian spawnVillain(int villainType, boolean noTimer, int delay, boolean enabled) {
        Pedestrian unit;
        // Only one villain or minigame at a time: the spawn is refused, and null returned, while a
        // trigger is set or a minigame type is active.
        if (villainTrigger < 0 && minigameType < 0) {
            int tileX = findFreeTile(59, 1);
            int tileY = findFreeTile(59, 2);
            setTilePosition(tileX, tileY);
            int trigger = VillainTable.getTrigger(villainType);
            if (trigger < 0) {
                // A negative trigger from the table falls back to trigger 29.
                trigger = 29;
            }
            Log2.log("Redios!", "Spawning trigger " + trigger);
            // For trigger 29 the free tile is looked up again just before spawning.
            if (trigger == 29) {
                tileX = findFreeTile(59, 1);
                tileY = findFreeTile(59, 2);
                setTilePosition(tileX, tileY);
            }
            unit = spawnUnit(trigger, viewX, viewY, enabled);
            // Villain types 1 and 2 get behaviors 8 and 9; every other type gets behavior 4.
            int behavior = 4;
            if (villainType == 1) {
                behavior = 8;
            } else if (villainType == 2) {
                behavior = 9;
            }
            unit.setBehavior(behavior);
            villainTrigger = trigger;
            unit.setPosition(tileX, tileY);
            villain = unit;
            if (noTimer) {
                // A timer of -1 means no countdown. Otherwise a positive delay is used as given,
                // and zero or a negative delay picks a random one.
                villainTimer = -1;
            } else if (delay > 0) {
                villainTimer = delay;
            } else {
                villainTimer = randomVillainDelay();
            }
        } else {
            Log2.debug("Cannot spawn the villain! Another minigame running or waiting");
            unit = null;
        }
        return unit;
    }

    /** Sets the tile type of the free tiles in a border around the given rectangle to 5, or back to 0. */
    private void markBorder(int x, int y, int width, int height, int border, boolean marked) {
        int left = x - border;
        int top = y - border;
        // The border rows cover the building height plus the border on both sides, so the left and
        // right strips include the corners. For example, with x=10, y=20, width=2, height=3 and
        // border=1, columns 9 and 12 are marked on rows 19 to 23.
        int fullHeight = height + (border << 1);
        int right = x + width;
        int bottom = y + height;
        int tileType;
        if (marked) {
            tileType = 5;
        } else {
            tileType = 0;
        }
        for (int row = top; row < top + fullHeight; row++) {
            for (int col = left; col < x; col++) {
                MapNode node = grid.getNode(col, row);
                // Only nodes of kind 0 or 5 are changed, so existing features are never
                // overwritten by the border. A border that runs off the grid is skipped through
                // the null check.
                if (node != null && (node.getKind() == 0 || node.getKind() == 5)) {
                    node.tileType = (byte) tileType;
                }
            }
            for (int col = right; col < right + border; col++) {
                MapNode node = grid.getNode(col, row);
                if (node != null && (node.getKind() == 0 || node.getKind() == 5)) {
                    node.tileType = (byte) tileType;
                }
            }
        }
        // The top and bottom strips only span the building width, because the corners were already
        // covered by the side strips. In the example above, columns 10 and 11 are marked on rows
        // 19 and 23.
        for (int col = x; col < x + width; col++) {
            for (int row = top; row < y; row++) {
                MapNode node = grid.getNode(col, row);
                if (node != null && (node.getKind() == 0 || node.getKind() == 5)) {
                    node.tileType = (byte) tileType;
                }
            }
            for (int row = bottom; row < bottom + border; row++) {
                MapNode node = grid.getNode(col, row);
                if (node != null && (node.getKind() == 0 || node.getKind() == 5)) {
                    node.tileType = (byte) tileType;
                }
            }
        }
    }

    private void setOccupant(int x, int y, int width, int height, CityBuilding building, int border, int layer) {
        boolean marked = false;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                MapNode node = grid.getNode(x + col, y + row);
                if (node != null) {
                    // Each occupant layer is independent; passing null clears this layer over the
                    // whole footprint.
                    node.occupants[layer] = building;
                }
            }
        }
        if (border > 0) {
            // A non-null building marks its border with tile type 5; clearing the occupant with
            // null resets the border to 0.
            markBorder(x, y, width, height, border, building != null ? true : marked);
        }
    }

    private void loadLair(int elementId, short[] entry) {
        int category = BuildingTable.getCategory(elementId);
        if (category >= 0) {
            int spriteColumn = BuildingTable.getSpriteColumn(category);
            short spriteId = entry[spriteColumn];
            Log2.debug("Loading lair - type:" + spriteColumn + "  spriteID:" + (int) spriteId + "  elemID:"
                    + (int) spriteId + "   pos:(" + (int) entry[2] + ", " + (int) entry[3] + ")");
            // A negative sprite id in the entry means nothing is created for it.
            if (spriteId >= 0) {
                CityBuilding building = CityBuilding.create(category, spriteId, this, 0);
                building.setPosition(entry[2], entry[3]);
                addActor((Actor) building);
                registerBuilding(building);
            }
        }
    }

    private void loadBuilding(int elementId, short[] entry, int loadMode) {
        int category = BuildingTable.getCategory(elementId);
        if (category >= 0) {
            int spriteColumn = BuildingTable.getSpriteColumn(category);
            short spriteId = entry[spriteColumn];
            Log2.debug("Loading building - type:" + spriteColumn + "  spriteID:" + (int) spriteId + "  elemID:"
                    + (int) spriteId + "   pos:(" + (int) entry[2] + ", " + (int) entry[3] + ")");
            if (spriteId >= 0) {
                CityBuilding building = CityBuilding.create(category, spriteId, this, 0);
                building.setPosition(entry[2], entry[3]);
                addActor((Actor) building);
                // Hidden buildings are normally left unregistered; the only exception is a hidden
                // type 1 building of subtype 39.
                if (!building.isHidden() || building.isHidden() && building.type == 1 && building.subType == 39) {
                    registerBuilding(building);
                }
                // Ownership and state are only set up for the player's own city, never during a
                // visit. A category 0 entry whose column 6 is 1 belongs to the current profile.
                // Load mode 2 keeps the building's existing state; other modes reset it.
                if (!Visit.isVisiting()) {
                    if (category == 0 && entry[6] == 1) {
                        building.setOwner(Profile.current());
                    } else if (loadMode != 2) {
                        building.resetState();
                    }
                }
            }
        }
    }

    /** Reads the map entries: 30 is the tile grid, 32 the camera bounds, 42 a decoration and 200 a hotspot. */
    private void initFromMap(int mapId, short[][] entries) {
        for (int i = 0; i < entries.length; i++) {
            short[] entry = entries[i];
            switch (entry[0]) {
                case 30:
                    {
                        Vec2 origin = new Vec2(entry[2], entry[3]);
                        CityGrid cityGrid = grid;
                        Pack.open("/25");
                        byte[] gridHeader = Pack.readEntry(Game.gridMapIds[mapId][0]);
                        // Each pack header starts with two shorts, the width and then the height.
                        short gridWidth = GLLib.readShort(gridHeader, 0);
                        short gridHeight = GLLib.readShort(gridHeader, 2);
                        Pack.readEntry(Game.zoneMapIds[mapId][0]);
                        short zoneWidth = GLLib.readShort(gridHeader, 0);
                        short zoneHeight = GLLib.readShort(gridHeader, 2);
                        byte[] gridData = Pack.readEntry(Game.gridMapIds[mapId][1]);
                        byte[] zoneData = Pack.readEntry(Game.zoneMapIds[mapId][1]);
                        Pack.close();
                        // The grid map and the zone map are read at the same offsets, so the grid
                        // is only built when both have the same size.
                        int sameSize = gridWidth == zoneWidth && gridHeight == zoneHeight ? 1 : 0;
                        new StringBuilder("ERROR!!! InitGridFromMap() - for map ").append(mapId)
                                .append(", different sizes for grid map (").append(gridWidth).append(", ")
                                .append(gridHeight).append(" and zone map (").append(zoneWidth).append(", ")
                                .append(zoneHeight).append(") !!!");
                        Log2.trace();
                        if (sameSize != 0) {
                            cityGrid.init(gridWidth, gridHeight, origin);
                            int offset = 0;
                            for (int row = 0; row < gridHeight; row++) {
                                // Rows are indexed with the grid's own width after init, which
                                // matches gridWidth here.
                                int rowStart = row * cityGrid.width;
                                for (int col = 0; col < gridWidth; col++) {
                                    short tile = GLLib.readShort(gridData, offset);
                                    short zone = GLLib.readShort(zoneData, offset);
                                    // Tile and zone data both use 2 bytes per cell, so one offset
                                    // advances through both arrays together.
                                    offset += 2;
                                    cityGrid.nodes[rowStart + col].tileType = (byte) tile;
                                    cityGrid.nodes[rowStart + col].zone = zone;
                                    new StringBuilder("ERROR!!! InitGridFromMap() - for map ").append(mapId)
                                            .append(", tile is missing!!");
                                    Log2.trace();
                                }
                            }
                        }
                        break;
                    }
                case 32:
                    setCameraBounds(new Vec2(entry[2], entry[3]), new Vec2(entry[5], entry[6]));
                    break;
                case 42:
                    {
                        Decoration decoration = new Decoration();
                        short variant = entry[10];
                        decoration.init(entry[5], entry[6], entry[7], entry[8], entry[9], entry[11] == 1, variant);
                        decoration.setPosition(entry[2], entry[3]);
                        decorations.addElement(decoration);
                        break;
                    }
                case 200:
                    {
                        short index = entry[5];
                        // Column 0 marks the hotspot as present; columns 1 and 2 hold its map
                        // position.
                        hotspots[index][0] = 1;
                        hotspots[index][1] = entry[2];
                        hotspots[index][2] = entry[3];
                        Log2.debug("loaded hp " + (int) index + "," + viewX + "," + viewY);
                        break;
                    }
                default:
                    break;
            }
        }
        // Maps 0 and 1 share the build slots of the current city when one exists. Any other map,
        // or a city with no current one, gets fresh slots.
        if (mapId != 0 && mapId != 1 || Game.currentCity == null) {
            initBuildSlots();
        } else {
            buildSlots = Game.currentCity.buildSlots;
        }
    }

    private void beginDrag(CityBuilding building, int x, int y) {
        setTilePosition(building.getX(), building.getY());
        // The offset between the touch point and the building's view position is stored so
        // moveSelected can keep the grab point fixed while dragging.
        dragOffsetX = x - viewX;
        dragOffsetY = y - viewY;
    }

    private void setCameraBounds(Vec2 min, Vec2 max) {
        Log2.debug("-- Setting camera bounds to " + min + " - " + max);
        // The bounds are copied into the existing vectors, so later changes to the arguments do
        // not move them.
        cameraMin.set(min);
        cameraMax.set(max);
    }

    private void readCity(DataInputStream stream, int version) throws IOException {
        Log2.log("RMS", "Read City");
        // Reading always asks for the complete city.
        load(stream, version, true);
    }
}
