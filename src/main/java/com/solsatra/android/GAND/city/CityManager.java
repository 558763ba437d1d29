/*
 * Keeps one city map and everything on it: the tile grid, one entity list holding buildings,
 * pedestrians and map objects, the collectables, the decoration layers and the camera, plus the
 * minigames played on the map. A city is built by loadCityMap from a pack entry and then filled
 * either from the map's own action records (createCity) or from a saved stream (loadFromRms,
 * fromBytes, createCopy); save writes the exact field order that readCity reads back. update runs
 * once per frame: it dispatches on the city state (0 touch, 1 to 4 picking and placing a building,
 * 6, 7, 8 and 10 minigames), then steps city events, actors, the target board, the wheel HUD and
 * the villain and offer timers, while draw paints tiles, depth-sorted entities, decorations and
 * collectables. Tile and screen conversions return their results through the shared fields
 * viewX/viewY and cellX/cellY, so a caller must read them right after the call that set them.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.quest.ProgressListener;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.engine.Vec2;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.screens.AnimationController;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.HudScreen;
import com.solsatra.android.GAND.screens.LoadingLayer2;
import com.solsatra.android.GAND.screens.MinigameLoseScreen;
import com.solsatra.android.GAND.screens.MinigameRewardScreen;
import com.solsatra.android.GAND.screens.MinigameScreen2;
import com.solsatra.android.GAND.screens.MinigameWinScreen;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.engine.Serializer;
import com.solsatra.gllib.tilemap.Image;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.ThunderEffect;
import com.solsatra.android.GAND.engine.DataReader;
import com.solsatra.gllib.tilemap.TileMapRenderer;
import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.screens.BuildingScreen;
import com.solsatra.android.GAND.screens.CoppaAgeScreen;
import com.solsatra.android.GAND.screens.LevelSelectScreen2;
import com.solsatra.android.GAND.screens.ModeScreen;
import com.solsatra.android.GAND.screens.ProgressSaver;
import com.solsatra.android.GAND.screens.StarterPack;
import com.solsatra.gllib.GLUtil;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.screens.MinigameScreen;
import com.solsatra.android.GAND.screens.PopupDialog;
import com.solsatra.android.GAND.screens.TutorialScreen;
import com.solsatra.android.GAND.engine.FloatTweenValue;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.screens.Button2;
import com.solsatra.android.GAND.util.debug.Profiler;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.CooldownElement;
import com.solsatra.android.GAND.screens.CooldownResetListener;
import com.solsatra.android.GAND.screens.DialogManager;
import com.solsatra.android.GAND.screens.FriendListContainer;
import com.solsatra.android.GAND.screens.ParadeScreen;
import com.solsatra.android.GAND.screens.PurchaseMenu;
import com.solsatra.android.GAND.screens.PurchaseScreen2;
import com.solsatra.android.GAND.screens.SpeedUpScreen;
import com.solsatra.android.GAND.screens.ScreenManager2;
import com.solsatra.android.GAND.screens.VisitFriendHudLayer;
import com.solsatra.android.GAND.screens.Widget;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.quest.Quest;
import com.solsatra.android.GAND.balance.FontManager;
import com.solsatra.android.GAND.balance.MilestoneManager;
import com.solsatra.android.GAND.screens.StorePanel;

/**
 * ProgressListener contributes onProgress and Persistable contributes load and save; load simply
 * runs readCity with the current RMS version, so any stream handed to it must have been written by
 * save.
 */
public final class CityManager implements ProgressListener, Persistable {
    private static CityBuilding rootBuilding;
    /**
     * Created in loadCityMap: three players on sprite bank entry (15, 8), each started on the
     * animation id taken from overlayLayers at the same index; the array is static, so a later
     * city load replaces the players of an earlier one.
     */
    private static AnimationPlayer[] sOverlaySprites = null;
    /**
     * Animation ids played by the three overlay sprites; the array length must stay equal to the
     * three players loadCityMap creates, as it indexes this array with the player index.
     */
    private static final int[] overlayLayers = {0, 1, 2};
    /**
     * Starting value copied into each new city's fireLevel by the constructor.
     */
    private static int fireIntensity = 1000;
    public static int kitBlocks = 19;
    private static int villainLimit = 5;
    /**
     * Length of minigameUsed and the number of booleans that save writes and readCity reads for
     * it; changing it makes older saved cities read out of step.
     */
    private static int flagCount = 4;
    public static boolean[] featureFlags = new boolean[36];
    public static int startingRounds = 1;
    private static int roundStep = 2;
    /**
     * firstX, secondY, secondX and firstY bound the rectangle pickRandomTile draws from: x between
     * firstX and secondX, y between secondY and firstY. They are static and shared by all cities;
     * updateMarkers overwrites them from hotspot rows 3 and 2.
     */
    public static int firstX = 49;
    public static int secondY = 33;
    public static int secondX = 51;
    public static int firstY = 53;
    /**
     * Written as the last boolean of every save; readCity restores it only for the current or
     * pending city and otherwise reads and drops the value. initSubsystems sets it true.
     */
    private static boolean autoPlay = false;
    /**
     * Frame time gathered while the city is in menu mode, stored in TimeUtil's wrapped form;
     * update hands the unwrapped total to FrameTimer.addTime once menu mode ends and sets it back
     * to zero.
     */
    private static long pendingTimeMs = TimeUtil.now(0L);
    /**
     * Static map pause flag read by isPaused and written by setMapPaused.
     */
    public static boolean paused = false;
    public static int pendingEventId = -1;
    /**
     * Per-frame draw counts of pedestrians, buildings and other actors; draw zeroes all three
     * before its main pass and counts only actors it actually reaches.
     */
    public static int pedestrianDrawCount = 0;
    public static int unitDrawCount = 0;
    public static int otherDrawCount = 0;
    /**
     * Ordering used by draw to sort the entity list each frame and by buildDecorVbos to sort
     * decoration layers.
     */
    private static StateComparator depthComparator = new StateComparator();
    public static int maxAttempts = 3;
    private static int checkDelay = 1000;
    private static int retryCount = 3;
    private static int tutorialDelay = 1000;
    private static int rewardDelay = 1000;
    private static int bonusDelay = 1000;
    /**
     * Screen-pixel output of tileToScreen and setTileOrigin; every such call overwrites it, so
     * read it before the next conversion.
     */
    public int cellX;
    public int cellY;
    /**
     * Tile output of screenToTile (also through getAnchorPoint, refreshTouch and the helpers that
     * call them); overwritten by each conversion.
     */
    public int viewX;
    public int viewY;
    /**
     * TimedAction decorations read from map records of kind 42; buildDecorVbos bakes part of them
     * into images and moves the rest into decorLayers, removing baked ones from this list.
     */
    private Vector decorations;
    /**
     * Declared but given no value anywhere in the shown methods; it stays at zero.
     */
    private int idleTimer;
    /**
     * Last touch point handed to moveSelected, kept as the world point the dragged building
     * follows.
     */
    private int selectedX;
    private int selectedY;
    /**
     * Opponent progress step for the state 8 round, loaded from column 6 of balance table 33 and
     * scaled in the state 8 tick.
     */
    private int stepX;
    private int stepY;
    /**
     * Set true by placeUnit after a bought or given character arrives.
     */
    public boolean cityLoaded;
    /**
     * True only when loadFromRms read the saved city without an exception; isLoaded and isLoading
     * report it.
     */
    public boolean loaded;
    private CityBuilding homeBuilding;
    /**
     * Set true by every factory method once the city is ready to use.
     */
    public boolean initialized = false;
    /**
     * Saved and restored as the first boolean of the city stream.
     */
    public boolean canSave = true;
    /**
     * Saved and restored; startNormalRound clears it.
     */
    private boolean autoScroll = true;
    /**
     * Tile grid built by loadCityMap and sized by initFromMap from the map's grid record; most
     * lookups assume it is non-null.
     */
    public CityGrid grid = null;
    /**
     * Path finder built over the grid right after initFromMap, so it sees the loaded tile kinds.
     */
    PathFinder pathFinder = null;
    /**
     * Camera limits from map record 32, defaulting to 16..3168 in loadCityMap; a zero x or y in
     * the maximum switches loadCityMap to the tile map's pixel size instead.
     */
    private Vec2 cameraMin = new Vec2();
    private Vec2 cameraMax = new Vec2();
    /**
     * Next id handed out by allocateId; saved and restored so ids continue across sessions.
     */
    public int nextId = 1;
    /**
     * Shows the debug tile grid in draw; saved and restored.
     */
    public boolean showGrid = true;
    /**
     * lastMenuAction, menuSelectedIndex and selectedBuildingType describe the most recent tutorial
     * hand target; each selection method sets its own field and resets the other two to -1.
     */
    public int lastMenuAction = -1;
    public int menuSelectedIndex = -1;
    /**
     * Saved with writeByte and read back with readByte, so only values from -128 to 127 survive a
     * save.
     */
    public int minY = -1;
    public int maxY = -1;
    /**
     * Every actor on the map: buildings, pedestrians and map objects. draw re-sorts it by depth
     * each frame, and save stores the villain target as an index into it, so the order at save
     * time matters.
     */
    public Vector entities = new Vector<>();
    /**
     * Collectables on the map; save writes them all, and pendingCollectable is saved as an index
     * into this list.
     */
    public Vector collectables = new Vector<>();
    /**
     * Set in updateActors to the targetable pedestrian with the largest Manhattan distance from
     * the camera centre; ties go to the later actor because the comparison is >=.
     */
    Pedestrian closestTarget = null;
    /**
     * True only until loadCityMap runs, which clears it first thing; while true, repeating
     * decoration layers are updated item by item instead of painted as one baked image.
     */
    private boolean firstLoad = true;
    /**
     * Four decoration queues; initFromMap replaces them with those of the current city for maps 0
     * and 1 so those maps share one set.
     */
    public ActionQueue[] decorLayers = newDecorLayers();
    /**
     * The building being picked, dragged or placed; null in state 0, and handleTouch ignores
     * touches while it is set.
     */
    private CityBuilding activeBuilding = null;
    /**
     * True when the active building is a new one (placeBuilding) rather than an existing one being
     * moved (state 1 lift, startPlacement). exitCity then removes it, and save writes a null in
     * its place.
     */
    public boolean exitRequested = false;
    /**
     * True when the building being placed came out of storage; finishPlacement then takes its
     * level and start time from ShopManager and removes one stored copy.
     */
    public boolean isBonus = false;
    public boolean hasSelection = false;
    public boolean tutorialActive = false;
    public boolean canMove = true;
    /**
     * A pedestrian waiting to be confirmed; save writes null for it while exitRequested is set,
     * and dismissPendingPedestrian removes it.
     */
    public Pedestrian pendingPedestrian = null;
    /**
     * Tile offset between the touched tile and the building's corner tile, so a dragged building
     * keeps the touched tile under the finger instead of jumping its corner to it.
     */
    private int grabOffsetX = 0;
    private int grabOffsetY = 0;
    /**
     * Set by requestSave and loadLevelScript; saved and restored.
     */
    private boolean pendingSave;
    /**
     * Milliseconds played in the current minigame; reset to zero when a round starts.
     */
    public int elapsed;
    public int targetX;
    public int targetY;
    public boolean dragging;
    public boolean scrolling;
    public boolean zooming;
    public int scrollX;
    public int scrollY;
    public Pedestrian selectedUnit;
    private boolean transitioning;
    public Pedestrian hoveredUnit;
    /**
     * Declared but never assigned in the shown code.
     */
    private BuildingData currentMission;
    /**
     * Copied from the static fireIntensity in the constructor.
     */
    private int fireLevel;
    private int villainPhase;
    /**
     * One flag per minigame slot, set when that minigame ends (slot 0 by exitJafarMinigame, 1 by
     * exitZurgMinigame, 2 by recordResult). spawnPickedTarget only spawns villains for set slots,
     * and getTimeLeft reports -1 until at least one is set.
     */
    private boolean[] minigameUsed;
    /**
     * Round-robin cursor into the idle pedestrian list for pickNextTarget; -1 makes the first
     * search start at index 0.
     */
    private int lastIndex;
    /**
     * Arrivals started by the three-argument createBuilding; reported to TaskTracker entry 6
     * unless visiting, and saved.
     */
    public int spawnCount;
    /**
     * Round index in the state 8 match (0 to 2); recordResult stores each result at this index and
     * then advances it.
     */
    public int level;
    /**
     * Player's progress in the state 8 round; updateProgress raises it and getProgressPercent
     * divides it by gainedGoal.
     */
    private int gainedProgress;
    /**
     * Opponent's progress in the state 8 round, raised by timed ticks and compared against goal.
     */
    public int progress;
    /**
     * Ensures the end-of-round animations in state 8 start only once, 1000 ms after the round
     * ended.
     */
    private boolean phaseWarned;
    public boolean showHud;
    public boolean showBuildings;
    public int selectedMenu;
    /**
     * Opponent's target in state 8; getProgressPercent2 divides by it, so it must be non-zero once
     * a round is running.
     */
    public int goal;
    /**
     * Player's target in state 8 (table 33, column 1); getProgressPercent divides by it, so it
     * must be non-zero when that is called.
     */
    private int gainedGoal;
    public boolean canScroll;
    public boolean canZoom;
    public boolean locked;
    public boolean canSelect;
    public boolean canBuild;
    public boolean canSell;
    /**
     * Three target slots filled by startNormalRound (slot 0) and placeInitialTargets (all three).
     */
    public Pedestrian[] slots;
    private int slotIndex;
    private int stormDelay;
    BuildingData nextMission;
    /**
     * Milliseconds until the next population check in updateCityEvents; refilled with a random
     * 20000 to 40000.
     */
    private int eventTimer;
    /**
     * Intro countdown for state 8, started at maxCharactersPerLevel by startMinigame(28); when it
     * reaches zero the round panels appear.
     */
    private int effectTimer;
    /**
     * Time the finger has been held on the picked building in state 1; at 500 the wheel sprite
     * starts, before 500 a release counts as a tap.
     */
    private int buildTimer;
    /**
     * Milliseconds until updateCityEvents picks a resident to send on a task.
     */
    private int spawnTimer;
    /**
     * Start countdown shared by states 6, 7 and 8; only logged, as the phase ends when the
     * countdown widget stops animating.
     */
    public int countdownTimer;
    /**
     * Scar tutorial wait in state 8, started by onScarTimerTrigger; when it runs out
     * startTutorialCrow shows the first step again.
     */
    private int lockTimer;
    /**
     * Crow tutorial wait in state 10, started by triggerTutorial; endZapTutorial runs when it
     * reaches zero.
     */
    private int exitTimer;
    /**
     * Time since a minigame's end condition was first met; the exit happens at 1500 ms (states 6,
     * 7, 10) or 4000 ms (state 8).
     */
    private int minigameTimer;
    /**
     * Wanderers spawned through spawnWanderer; the state 6 round compares it with kidCount, so
     * units created any other way do not count.
     */
    private int animCount;
    /**
     * Wait before the next state 6 tutorial step; resetDelay sets it to baseDelay and update calls
     * advanceTutorial when it runs out.
     */
    private int savedDelay;
    private int scrollTimer;
    private int buttonTimer;
    /**
     * Kids cured in state 7; reaching cureGoal wins the round.
     */
    public int curedCount;
    /**
     * Milliseconds the current kid has been held; 800 cures it.
     */
    public int cureProgress;
    /**
     * Throws made in state 10; the round ends when it reaches finishGoal.
     */
    private int finishProgress;
    /**
     * Throws needed in state 10, set to 3 by the no-argument startMinigame.
     */
    public int finishGoal;
    /**
     * Bounds of the random amount loadPhaseSettings adds to bonusTime (table 33, columns 8 and 9).
     */
    private int minDelay;
    private int maxDelay;
    private int roundAngle;
    /**
     * Amount recordResult subtracts from bonusTime after a won round and adds after a lost one.
     */
    private int roundLimit;
    private int batchCounter;
    /**
     * Best minigame score; saved and restored, and compared with bonusCount2 by updateRecord and
     * updateBestScore.
     */
    public int bestCount;
    private int possibleChoices;
    private Pedestrian followedUnit;
    int animFrame;
    private int lastTouchX;
    private int lastTouchY;
    public int comboIndex;
    private int comboTimer;
    /**
     * Set through setInputEnabled; no shown method reads it.
     */
    public boolean allowInput;
    private int focusDistance;
    private int focusDistanceFar;
    /**
     * Lower difficulty bound for the state 7 spawn delay (table 30, column 11): at or below it the
     * delay is minSpawnDelay.
     */
    private int extraTime;
    /**
     * 1 while a round's start countdown animates, 2 once play runs, 0 while the state 8 tutorial
     * waits.
     */
    private int countdownPhase;
    private int exitDelay;
    private int busyTimer;
    /**
     * Step of the state 6 tutorial; advanceTutorial moves it from 0 to 3 and sets -1 when the
     * tutorial ends.
     */
    public int tutorialStep;
    private int matchId;
    private int loadedBuildingCount;
    private int pendingButton;
    private int pendingButtonTimer;
    private int secondPick;
    private int lastHighlighted;
    private int batchSize;
    /**
     * Result per state 8 round: targetType for a win, otherType for a loss and 0 for a round not
     * yet played.
     */
    public int[] laneTypes;
    /**
     * Per round, the player's progress percent minus the opponent's when the round ended; negative
     * for a loss, and summed by totalCounts.
     */
    private int[] counts;
    /**
     * Score steps 0, 10, 20, 30 and 40 written by loadPhaseSettings; getRoarLevel and getRoarTier
     * search them from the top.
     */
    private int[] roarThresholds;
    private int thresholdCursor;
    public int selectedLane;
    private int laneTimer;
    public boolean autoCollect;
    private int collectX;
    private int collectY;
    public int pendingDialog;
    private int dialogTimer;
    public boolean firstVisit;
    /**
     * Three wanderers placed around hotspot row 61 for state 10; onZurgThrown clears the slot of a
     * thrown one.
     */
    private Pedestrian[] decoyActors;
    public int bonusX;
    public int bonusY;
    public boolean bonusActive;
    /**
     * Four boundaries for getLevel, rebuilt by each settings loader as fractions of a range.
     */
    private int[] levelThresholds;
    private int thresholdIndex;
    /**
     * When set, exitCity skips the save after dropping a new building and clears the flag.
     */
    private boolean skipSaveOnExit;
    /**
     * Set by requestExit and loadLevelScript; saved and restored.
     */
    public boolean pendingExit;
    public boolean saveLocked;
    int busyCounter;
    /**
     * Per-city camera; note that several methods instead use balance.CityManager.getCityState()
     * for visibility and screen conversion.
     */
    public Camera camera;
    private boolean firstFrame;
    /**
     * Set by queueTutorialHint; while true, states 6, 7, 8 and 10 stop their timers and input
     * handling.
     */
    boolean frozen;

    public CityManager() {
        // Array.newInstance with dimensions {64, 3} makes a 64 x 3 int array: per hotspot row, [0]
        // is non-zero once a map record of kind 200 filled it and [1], [2] hold its x and y, read
        // through getTile and isBuildingActive.
        int[] dims = {64, 3};
        buildingStates = (int[][]) Array.newInstance(int.class, dims);
        pendingSave = false;
        board = null;
        hud = null;
        elapsed = 0;
        targetX = -1;
        targetY = -1;
        pendingCollectable = null;
        dragging = false;
        scrolling = false;
        zooming = false;
        scrollX = 0;
        scrollY = 0;
        selectedUnit = null;
        transitioning = false;
        hoveredUnit = null;
        currentMission = null;
        // Each city starts from the shared static value, so later changes to fireIntensity only
        // affect cities created afterwards.
        fireLevel = fireIntensity;
        villainTrigger = -1;
        currentMinigame = -1;
        minigameTarget = null;
        pendingDelay = 0;
        villainPhase = 0;
        // Sized from flagCount so that save and readCity, which loop flagCount times, never index
        // past it.
        minigameUsed = new boolean[flagCount];
        lastIndex = -1;
        spawnCount = 0;
        level = 0;
        gainedProgress = 0;
        progress = 0;
        phaseWarned = false;
        showHud = true;
        showBuildings = true;
        // the scene debug page's display toggles (backgrounds and buildings, sparkles, characters,
        // character animation) start on
        showVehicles = true;
        showPickups = true;
        showShadows = true;
        includeBosses = true;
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
        // Fixed at three, matching the three spawns of placeInitialTargets.
        slots = new Pedestrian[3];
        slotIndex = 0;
        // Given a value here but not read by any shown method.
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
        // Divisor in getMagicMultiplier; loadPhaseSettings lowers it to 10 for the state 8 match.
        batchSize = 100;
        // laneTypes and counts have three entries, one per round, so the match can last at most
        // three rounds.
        laneTypes = new int[3];
        counts = new int[3];
        // Five entries, matching the five values loadPhaseSettings writes.
        roarThresholds = new int[5];
        thresholdCursor = 0;
        selectedLane = -1;
        laneTimer = 0;
        autoCollect = true;
        collectX = 0;
        collectY = 0;
        pendingDialog = -1;
        dialogTimer = 0;
        firstVisit = true;
        decoyActors = new Pedestrian[3];
        bonusX = 0;
        bonusY = 0;
        bonusActive = false;
        // Four zeros until a settings loader fills them; getLevel reads all four.
        levelThresholds = new int[]{0, 0, 0, 0};
        thresholdIndex = 0;
        skipSaveOnExit = false;
        pendingExit = false;
        saveLocked = false;
        busyCounter = 0;
        camera = new Camera();
        firstFrame = true;
        frozen = false;
        this.grid = null;
        this.nextId = 1;
        // Fresh lists for this city, so two cities never share entities or collectables.
        this.entities = new Vector();
        this.collectables = new Vector();
        this.activeBuilding = null;
        this.pendingPedestrian = null;
    }

    /** The four decoration layers (background and foreground, fixed and repeating). */
    private static ActionQueue[] newDecorLayers() {
        return new ActionQueue[]{new ActionQueue(Log2.enabled, false, 1), new ActionQueue(false, false, -1),
                new ActionQueue(Log2.enabled, true, 3), new ActionQueue(false, true, -1)};
    }

    /** Node of the grid by index (row-major). */
    private MapNode getNodeByIndex(int index) {
        // Turns a row-major cell index back into coordinates: with a grid 64 wide, index 130 gives
        // column 130 % 64 = 2 and row 130 / 64 = 2. getCell returns null when the result is off
        // the grid.
        return getCell(index % grid.width, index / grid.width);
    }

    /** Snaps a dragged building to the tile under its current position. */
    private void refreshBuilding(CityBuilding building) {
        // Converts the building's screen corner to a tile (viewX/viewY) and back to that tile's
        // exact corner (cellX/cellY), so any sub-tile drift from dragging is dropped.
        screenToTile(building.getX(), building.getY());
        tileToScreen(viewX, viewY);
        building.setPosition(cellX, cellY);
    }

    /** Minigame target or decoy: a wandering unit on the tile. */
    private Pedestrian spawnAnimation(int tileX, int tileY) {
        return spawnWanderer(tileX, tileY);
    }

    /** First step of the Scar tutorial (advanceScarTutorial shows the next ones). */
    private void startTutorialCrow() {
        // Resets the step that onScarTimerTrigger compares against, so the tutorial restarts from
        // its first trigger.
        scarTriggerStep = 0;
        AnimationController.getInstance().showTutorial();
    }

    /** Ends the crow tutorial of the zap minigame. */
    private void endZapTutorial() {
        // Clearing exitEnabled lifts the tutorial gate in state 10, so holds on targets start zaps
        // at any step.
        exitEnabled = false;
        MinigameScreen.getInstance().hideTutorial();
    }

    /** The city's own villains and random walks stop while a minigame runs; exit*Minigame turns them on again. */
    private void prepareMinigame() {
        EnemyAi.preferTargeting = false;
        UnitBrain.randomEnabled = false;
    }

    /** Adds a character of the type at the anchor tile (ensureBuildings). */
    private void addBuildingOfType(int type, int anchor) {
        // The anchor is a hotspot row; its screen point is turned into a tile and the character is
        // spawned there as a kind-0 pedestrian.
        MapNode cell = getAnchorPoint(anchor);
        spawnPedestrian(type, cell.x, cell.y);
    }

    private void moveToCell(CityBuilding building, int x, int y) {
        // Moves the building only; the grid occupancy is not touched, so callers track it
        // afterwards.
        building.setPosition(x, y);
    }

    /** Removes the pedestrians whose state is one of the given states (shown again with true). */
    private void showHints(boolean visible, int[] states) {
        // Walks from the end because removeEntity shifts later elements down; going backwards
        // keeps every unvisited actor at its index.
        for (int i = entities.size() - 1; i >= 0; i--) {
            Object o = entities.elementAt(i);
            if (!(o instanceof Pedestrian)) continue;
            for (int k = 0; k < states.length; k++) {
                if (((Pedestrian) o).state == states[k]) {
                    // Only the hide call acts: with visible true, a matching pedestrian is left in
                    // place and the loop moves on.
                    if (!visible) removeEntity((Actor) o);
                    break;
                }
            }
        }
    }

    private void setTileOrigin(int x, int y) {
        // Passes the point through the camera's worldToScreen conversion and leaves the result in
        // cellX/cellY; callers then turn that into a tile with screenToTile.
        Camera cam = camera;
        cellX = cam.worldToScreenX(x);
        cellY = cam.worldToScreenY(y);
    }

    private void showConfirmPopup(int messageId, int extra) {
        // Plays analytics entry 33, then shows the message with string 32904 as its second text
        // and an ActionListener and a SimpleAdapter bound to this city as its handlers.
        Analytics.play(33);
        ScreenManager.showDialog(StringTable.get(messageId), StringTable.get(32904), null, new ActionListener(this),
                new SimpleAdapter(this));
    }

    private void moveSelected(int x, int y) {
        // Converts the touch to a tile, subtracts the grab offset and moves the building's corner
        // to that tile: a touch on tile (10, 12) with grab offset (1, 2) puts the corner at tile
        // (9, 10).
        selectedX = x;
        selectedY = y;
        setTileOrigin(selectedX, selectedY);
        screenToTile(cellX, cellY);
        tileToScreen(viewX - grabOffsetX, viewY - grabOffsetY);
        activeBuilding.setPosition(cellX, cellY);
    }

    private CityBuilding getBuildingAt(int x, int y) {
        // Null when the tile is off the grid; otherwise the node's own getBuilding answer.
        MapNode node = getCell(x, y);
        return node != null ? node.getBuilding() : null;
    }

    private void placeUnit(int type, int nodeIndex) {
        // Clears scripted idle pedestrians first, so the new arrival does not start among
        // pedestrians still playing a scripted animation.
        resetSelection();
        MapNode node = getNodeByIndex(nodeIndex);
        Pedestrian unit = createUnit(type, node.x, node.y);
        // The unit is in state 1 while the analytics event and Bonuses.update run and is put back
        // to state 0 afterwards, with a fresh path and exit flag cleared before its first update.
        unit.changeState(1);
        Analytics.play(42);
        cityLoaded = true;
        Bonuses.update();
        unit.changeState(0);
        unit.resetPath();
        unit.exitPending = false;
        unit.refreshAnimation();
        unit.update();
    }

    private Pedestrian spawnWanderer(int x, int y) {
        // Type 29 unit created enabled through spawnUnit (kind 2), then set wandering with
        // behaviour 5.
        Pedestrian unit = spawnUnit(29, x, y, true);
        unit.initWander();
        unit.setBehavior(5);
        // animCount only counts wanderers spawned here, not units created through other paths.
        animCount++;
        return unit;
    }

    /** Counts visible buildings of the given type; type 1 only counts those not owned by the player. */
    private int countBuildings(int type, int subType) {
        // Only category 0 and category 1 can ever count; a building of another category matches
        // the test but falls through both branches.
        int count = 0;
        for (int i = 0; i < entities.size(); i++) {
            Object actor = entities.elementAt(i);
            if (actor instanceof CityBuilding) {
                CityBuilding building = (CityBuilding) actor;
                if (building.category == type && building.buildingId == subType && !building.isHidden()) {
                    if (building.category == 1 && !building.ownedByPlayer) {
                        count++;
                    } else if (building.category == 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** Builds a fresh city and copies the state of the given one into it through a serialization round trip. */
    public static CityManager createCopy(int mode, CityManager source) {
        // The copy always loads map 0, whatever map the source came from, and copies the source's
        // state over it.
        CityManager copy = new CityManager();
        copy.loadCityMap(0);
        if (source != null) {
            // Save and load share one in-memory buffer; an IOException in either step is printed
            // and the copy keeps whatever state it reached.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                DataOutputStream out = new DataOutputStream(stream);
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
        copy.initialized = true;
        // The copy becomes balance.CityManager's pending city, even when no source was given.
        com.solsatra.android.GAND.balance.CityManager.pendingCity = copy;
        return copy;
    }

    public static CityManager loadFromRms(int mapId, DataInputStream stream, int version) {
        // The map is loaded first because readCity attaches the saved actors to this city's grid
        // and board.
        CityManager city = new CityManager();
        short[][] mapData = city.loadCityMap(mapId);
        city.loaded = false;
        try {
            city.readCity(stream, version);
            city.loaded = true;
        } catch (Exception e) {
            Log2.log("RMS", "Exception! e: " + e);
            city = new CityManager();
            mapData = city.loadCityMap(mapId);
        }
        // A fresh city is filled from the map's own action records and gets new random timers; a
        // successfully read city keeps its saved timers.
        if (!city.loaded) {
            Log2.log("RMS", "Error! couldn't load city from RMS!");
            city.loadActions(mapId, mapData);
            city.resetTimers();
        } else {
            Log2.log("RMS", "Ok! loaded city from RMS just fine!");
        }
        city.initialized = true;
        // Only map 0 becomes balance.CityManager's pending city.
        if (mapId == 0) {
            com.solsatra.android.GAND.balance.CityManager.pendingCity = city;
        }
        return city;
    }

    public static CityManager fromBytes(int mapId, byte[] data, boolean latestFormat) throws IOException {
        return fromBytes(mapId, data, latestFormat, true);
    }

    /**
     * Unlike loadFromRms, a read failure here is not caught: the IOException goes to the caller
     * and no fallback city is built.
     */
    public static CityManager fromBytes(int mapId, byte[] data, boolean latestFormat, boolean complete)
            throws IOException {
        CityManager city = new CityManager();
        city.loadCityMap(mapId);
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
        // The latest format begins with a version int and a byte before the city data; the older
        // one has neither and is read with the current RMS version.
        if (latestFormat) {
            city.readVersioned(stream, complete);
        } else {
            city.readCity(stream, RmsManager.rmsVersion, complete);
        }
        if (mapId == 0) {
            com.solsatra.android.GAND.balance.CityManager.pendingCity = city;
        }
        return city;
    }

    private Pedestrian spawnUnit(int type, int x, int y, boolean enabled) {
        // Kind 2 pedestrian on the node at tile (x, y); the node is null when the tile is off the
        // grid, and Pedestrian.init receives it as is.
        MapNode node = grid.getNode(x, y);
        Pedestrian unit = new Pedestrian();
        unit.init(2, type, this, node);
        addEntity(unit);
        unit.setEnabled(enabled);
        return unit;
    }

    private Pedestrian spawnVillain(int villainType, boolean noTimer, int delay) {
        return spawnVillain(villainType, noTimer, delay, true);
    }

    /** Spawns the villain of the given type unless another minigame is running or waiting. */
    private Pedestrian spawnVillain(int villainType, boolean noTimer, int delay, boolean enabled) {
        Pedestrian unit;
        if (villainTrigger < 0 && currentMinigame < 0) {
            // Spawn position comes from hotspot row 59; screenToTile turns its screen point into
            // viewX/viewY, which spawnUnit uses as the tile.
            int tileX = getTile(59, 1);
            int tileY = getTile(59, 2);
            screenToTile(tileX, tileY);
            // A villain type without a frame id falls back to frame 29.
            int trigger = CharacterDefinitions.toFrameId(villainType);
            if (trigger < 0) {
                trigger = 29;
            }
            Log2.log("Redios!", "Spawning trigger " + trigger);
            if (trigger == 29) {
                tileX = getTile(59, 1);
                tileY = getTile(59, 2);
                screenToTile(tileX, tileY);
            }
            unit = spawnUnit(trigger, viewX, viewY, enabled);
            // Behaviour 4 by default, 8 for villain type 1 and 9 for type 2.
            int behavior = 4;
            if (villainType == 1) {
                behavior = 8;
            } else if (villainType == 2) {
                behavior = 9;
            }
            unit.setBehavior(behavior);
            // villainTrigger records the frame id, not the villain type, so readCity converts it
            // back with fromFrameId.
            villainTrigger = trigger;
            unit.setPosition(tileX, tileY);
            minigameTarget = unit;
            // The wait before the villain leaves: -1 (no timer, as update only counts down values
            // above zero), the given delay, or randomDelay when no delay was passed.
            if (noTimer) {
                pendingDelay = -1;
            } else if (delay > 0) {
                pendingDelay = delay;
            } else {
                pendingDelay = randomDelay();
            }
        } else {
            Log2.debug("Cannot spawn the villain! Another minigame running or waiting");
            unit = null;
        }
        return unit;
    }

    /** Sets the tile type of the free tiles in a border around the given rectangle to 5, or back to 0. */
    private void markBorder(int x, int y, int width, int height, int border, boolean marked) {
        // Worked example: a 2 x 3 rectangle at (10, 10) with border 1 covers columns 9 and 12 for
        // rows 9 to 13 in the first pass and columns 10 and 11 of rows 9 and 13 in the second, so
        // the corner tiles are reached by the first pass.
        int left = x - border;
        int top = y - border;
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
                // Only tiles of kind 0 or 5 change, so borders never overwrite other tile kinds;
                // clearing a border writes 0 even where it touches another building's border.
                if (node != null && (node.getKind() == 0 || node.getKind() == 5)) {
                    node.state = (byte) tileType;
                }
            }
            for (int col = right; col < right + border; col++) {
                MapNode node = grid.getNode(col, row);
                if (node != null && (node.getKind() == 0 || node.getKind() == 5)) {
                    node.state = (byte) tileType;
                }
            }
        }
        for (int col = x; col < x + width; col++) {
            for (int row = top; row < y; row++) {
                MapNode node = grid.getNode(col, row);
                if (node != null && (node.getKind() == 0 || node.getKind() == 5)) {
                    node.state = (byte) tileType;
                }
            }
            for (int row = bottom; row < bottom + border; row++) {
                MapNode node = grid.getNode(col, row);
                if (node != null && (node.getKind() == 0 || node.getKind() == 5)) {
                    node.state = (byte) tileType;
                }
            }
        }
    }

    private void setOccupant(int x, int y, int width, int height, CityBuilding building, int border, int layer) {
        boolean marked = false;
        // Fills occupants[layer] over the footprint; off-grid tiles are skipped, so a building at
        // the map edge is recorded only where it overlaps the grid.
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                MapNode node = grid.getNode(x + col, y + row);
                if (node != null) {
                    node.occupants[layer] = building;
                }
            }
        }
        if (border > 0) {
            // A building marks its border and null clears it, so relocateBuilding passes null to
            // free both footprint and border.
            markBorder(x, y, width, height, border, building != null ? true : marked);
        }
    }

    private void loadLair(int elementId, short[] entry) {
        // The element id gives the category, and the category picks which entry column holds the
        // sprite id; a negative category or sprite id loads nothing.
        int category = BuildingTable.getCategory(elementId);
        if (category >= 0) {
            int spriteColumn = BuildingTable.getSpriteColumn(category);
            short spriteId = entry[spriteColumn];
            Log2.debug("Loading lair - type:" + spriteColumn + "  spriteID:" + (int) spriteId + "  elemID:"
                    + (int) spriteId + "   pos:(" + (int) entry[2] + ", " + (int) entry[3] + ")");
            if (spriteId >= 0) {
                CityBuilding building = CityBuilding.create(category, spriteId, this, 0);
                // entry[2] and entry[3] are the record's position, used as the building's screen
                // position.
                building.setPosition(entry[2], entry[3]);
                addEntity((Actor) building);
                addAndTrack(building);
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
                addEntity((Actor) building);
                // Hidden buildings are added to the entity list but only placed on the grid in the
                // one case of a type 1, id 39 building.
                if (!building.isHidden() || building.isHidden() && building.type == 1 && building.buildingId == 39) {
                    addAndTrack(building);
                }
                // When not visiting: a category 0 building whose entry[6] is 1 is marked as owned
                // by the player, and any other is reset unless loadMode is 2.
                if (!TycoonGameState.isVisiting()) {
                    if (category == 0 && entry[6] == 1) {
                        building.ownedByPlayer = true;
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
                        // Grid record: the origin comes from the record, and the tile and zone
                        // data from two entries of pack /25 picked by the map id.
                        Vec2 origin = new Vec2(entry[2], entry[3]);
                        CityGrid cityGrid = grid;
                        PackManager.open("/25");
                        byte[] gridHeader = PackManager.readEntry(com.solsatra.android.GAND.balance.CityManager.tierIdsA[mapId][0]);
                        // Each header entry holds width and height as shorts at bytes 0 and 2; the
                        // data entries hold two bytes per tile in row-major order.
                        short gridWidth = GLLib.readShort(gridHeader, 0);
                        short gridHeight = GLLib.readShort(gridHeader, 2);
                        byte[] zoneHeader = PackManager.readEntry(com.solsatra.android.GAND.balance.CityManager.tierIdsB[mapId][0]);
                        short zoneWidth = GLLib.readShort(zoneHeader, 0);
                        short zoneHeight = GLLib.readShort(zoneHeader, 2);
                        byte[] gridData = PackManager.readEntry(com.solsatra.android.GAND.balance.CityManager.tierIdsA[mapId][1]);
                        byte[] zoneData = PackManager.readEntry(com.solsatra.android.GAND.balance.CityManager.tierIdsB[mapId][1]);
                        PackManager.close();
                        int sameSize = gridWidth == zoneWidth && gridHeight == zoneHeight ? 1 : 0;
                        new StringBuilder("ERROR!!! InitGridFromMap() - for map ").append(mapId)
                                .append(", different sizes for grid map (").append(gridWidth).append(", ")
                                .append(gridHeight).append(" and zone map (").append(zoneWidth).append(", ")
                                .append(zoneHeight).append(") !!!");
                        Log2.trace();
                        // The grid is only initialised when the grid and zone maps have equal
                        // sizes; otherwise it keeps no cells.
                        if (sameSize != 0) {
                            cityGrid.init(gridWidth, gridHeight, origin);
                            int offset = 0;
                            for (int row = 0; row < gridHeight; row++) {
                                int rowStart = row * cityGrid.width;
                                for (int col = 0; col < gridWidth; col++) {
                                    short tile = GLLib.readShort(gridData, offset);
                                    short zone = GLLib.readShort(zoneData, offset);
                                    offset += 2;
                                    // The tile value goes into the cell's state byte and the zone
                                    // value into its flags.
                                    cityGrid.cells[rowStart + col].state = (byte) tile;
                                    cityGrid.cells[rowStart + col].flags = zone;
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
                        TimedAction decoration = new TimedAction();
                        short variant = entry[10];
                        decoration.configure(entry[5], entry[6], entry[7], entry[8], entry[9], entry[11] == 1, variant);
                        decoration.setPosition(entry[2], entry[3]);
                        decorations.addElement(decoration);
                        break;
                    }
                case 200:
                    {
                        short index = entry[5];
                        // Hotspot record: entry[5] is the row, and the row gets the loaded flag
                        // and entry[2], entry[3] as its position; an index of 64 or more would
                        // fall outside buildingStates.
                        buildingStates[index][0] = 1;
                        buildingStates[index][1] = entry[2];
                        buildingStates[index][2] = entry[3];
                        Log2.debug("loaded hp " + (int) index + "," + viewX + "," + viewY);
                        break;
                    }
                default:
                    break;
            }
        }
        // Maps 0 and 1 reuse the decoration layers of the current city when one exists; every
        // other case gets a fresh set.
        if (mapId != 0 && mapId != 1 || com.solsatra.android.GAND.balance.CityManager.getCurrentCity() == null) {
            decorLayers = newDecorLayers();
        } else {
            decorLayers = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().decorLayers;
        }
    }

    private void beginDrag(CityBuilding building, int x, int y) {
        // Stores the offset between the given tile and the building's corner tile as the grab
        // offset.
        screenToTile(building.getX(), building.getY());
        grabOffsetX = x - viewX;
        grabOffsetY = y - viewY;
    }

    private void setCameraBounds(Vec2 min, Vec2 max) {
        // Copies the values into the existing vectors, so the references held by this city stay
        // valid.
        Log2.debug("-- Setting camera bounds to " + min + " - " + max);
        cameraMin.set(min);
        cameraMax.set(max);
    }

    private void readCity(DataInputStream stream, int version) throws IOException {
        Log2.log("RMS", "Read City");
        // The two-argument form always runs the post-read attach steps.
        readCity(stream, version, true);
    }

    /**
     * Animation played on both minigame actors when the next state 8 round starts.
     */
    public static int WALKING_ANIM = 19;
    /**
     * Values written into laneTypes for a won round (targetType) and a lost one (otherType).
     */
    public static int targetType = 1;
    private static int otherType = 2;
    /**
     * Static marker of the running minigame, -1 when none: startMinigame sets 7 for id 24, 25 for
     * id 25, 8 for id 28 and 6 for id 29.
     */
    public static int currentMinigameState = -1;
    /**
     * Gates updateCityEvents; setPaused writes the flag directly, so setPaused(true) turns city
     * events on.
     */
    public boolean cityEventsEnabled;
    /**
     * Target board that points at and moves toward a target; created in loadCityMap.
     */
    public ConnectedState board;
    /**
     * savedX and savedY take the two ints save writes after the zoom: the open popup group and the
     * tutorial step, each -1 when none.
     */
    public int savedX;
    public int savedY;
    /**
     * Collectable with a target, set by addCollectable; saved as its index in collectables.
     */
    Collectable pendingCollectable;
    public boolean allowCommand;
    /**
     * Counts of category 2 and category 4 buildings removed through removeUnit; saved.
     */
    public int kind2Count;
    public int kind4Count;
    /**
     * Player actor in a minigame, created by createPlayer or startMinigame(28) and removed when
     * the round ends.
     */
    public Pedestrian mainActor;
    private boolean endTriggered;
    /**
     * Second actor of the minigames: the opponent in state 8 and the pedestal target in the state
     * 7 tutorial; save writes null for it during a minigame.
     */
    public Pedestrian jafarBuilding;
    /**
     * Effect object of the state 8 intro, replaced when effectTimer runs out and removed by
     * recordResult.
     */
    private MapObject effectSprite;
    /**
     * Frame id of the villain waiting on the map, or -1; update respawns the villain while this is
     * set and no target exists.
     */
    public int villainTrigger;
    /**
     * Id of the running minigame, or -1; while it is set, update keeps re-randomising
     * nextSpawnDelay.
     */
    public int currentMinigame;
    /**
     * The spawned villain unit; saved as its entity index and removed when pendingDelay runs out.
     */
    private Pedestrian minigameTarget;
    /**
     * Milliseconds until the waiting villain leaves; -1 means it never leaves on its own.
     */
    private int pendingDelay;
    /**
     * Milliseconds until update tries to spawn the next villain through spawnPickedTarget.
     */
    private int nextSpawnDelay;
    /**
     * Slot of the minigame that ended last; spawnPickedTarget skips it when more than one slot is
     * used.
     */
    private int lastSlot;
    /**
     * Tutorial modes: flagMode6 for state 6, flagMode7 for state 7; both saved.
     */
    public boolean flagMode6;
    public boolean flagMode7;
    /**
     * Milliseconds gathered toward the next opponent tick in state 8.
     */
    private int counter;
    /**
     * Interval of the opponent ticks in state 8: table 33 column 7 plus a random extra, adjusted
     * by roundLimit after each round.
     */
    private int bonusTime;
    /**
     * Animation frame last set on the opponent in state 8, so it is only set again on change; -1
     * forces the next set.
     */
    private int pickedFirst;
    private int pickedSecond;
    /**
     * Tutorial mode of state 8; saved.
     */
    public boolean bonusMode;
    /**
     * Score of the current minigame.
     */
    public int bonusCount2;
    /**
     * Result of the last best-score comparison; exit paths save when it is set.
     */
    public boolean newRecord;
    /**
     * Animation frame last set on the player actor in state 8, so it is only set again on change.
     */
    private int mainLevelFrame;

    /**
     * The reads below must match save's writes one for one in order and type; a change to one side
     * needs the same change to the other.
     */
    private void readCity(DataInputStream stream, int version, boolean initAfterRead) throws IOException {
        Log2.log("RMS", "ReadAndOptionallyInit()!  INIT CITY AFTER READ (POST READ)?: " + initAfterRead);
        this.entities.isEmpty();
        Log2.clearLog();
        this.canSave = stream.readBoolean();
        this.autoScroll = stream.readBoolean();
        this.nextId = stream.readInt();
        this.spawnTimer = stream.readInt();
        this.eventTimer = stream.readInt();
        this.cityEventsEnabled = stream.readBoolean();
        this.spawnCount = stream.readInt();
        this.kind2Count = stream.readInt();
        this.kind4Count = stream.readInt();
        this.showGrid = stream.readBoolean();
        // Three bytes read as signed values, matching the writeByte calls in save.
        this.menuSelectedIndex = stream.readByte();
        this.minY = stream.readByte();
        this.maxY = stream.readByte();
        this.villainTrigger = stream.readShort();
        this.pendingDelay = stream.readInt();
        this.nextSpawnDelay = stream.readInt();
        // Rebuilt with flagCount entries, matching the loop in save.
        this.minigameUsed = new boolean[flagCount];

        for (int i = 0; i < flagCount; ++i) {
            this.minigameUsed[i] = stream.readBoolean();
        }

        this.lastSlot = stream.readInt();
        // Index of the villain target in the actor list; held until the actors are read, since it
        // points into them.
        int triggerIndex = stream.readInt();
        this.currentMinigame = stream.readInt();
        this.flagMode6 = stream.readBoolean();
        this.flagMode7 = stream.readBoolean();
        this.bonusMode = stream.readBoolean();
        this.allowCommand = stream.readBoolean();
        this.pendingSave = stream.readBoolean();
        this.pendingExit = stream.readBoolean();
        this.bestCount = stream.readInt();
        Log2.log("RMS", "Read city! Actors!");
        int actorCount = stream.readInt();
        Log2.log("RMS", "n actors read " + actorCount);
        Log2.log("RMS", "n actors in list " + this.entities.size());

        for (int i = 0; i < actorCount; ++i) {
            // Entries that save skipped come back as nulls; they are added too, so the saved
            // indices still line up, and removed further down.
            Actor actor = (Actor) Serializer.readObject(stream);
            this.entities.addElement(actor);
        }

        Log2.log("RMS", "n actors in list (2) " + this.entities.size());
        Log2.log("RMS", "Read city! Collectables!");
        int collectableCount = stream.readInt();

        for (int i = 0; i < collectableCount; ++i) {
            Collectable collectable = new Collectable();
            collectable.load(stream);
            this.addCollectable(collectable);
        }

        Log2.log("RMS", "Read city! Last consumable!");
        // -1 means no pending collectable; otherwise an index into the collectables just read.
        int consumableIndex = stream.readInt();
        if (consumableIndex < 0) {
            this.pendingCollectable = null;
        } else {
            this.pendingCollectable = (Collectable) this.collectables.elementAt(consumableIndex);
        }

        Log2.log("RMS", "Read city! Camera!");
        int cameraX = stream.readInt();
        int cameraY = stream.readInt();
        int cameraZoom = stream.readInt();
        // Camera position is decoded with Log2.decodeCoord, the read side of the Log2.roundValue
        // calls in save.
        this.camera.setState((int) Log2.decodeCoord(cameraX), (int) Log2.decodeCoord(cameraY), cameraZoom);
        this.savedX = stream.readInt();
        this.savedY = stream.readInt();
        Log2.log("RMS", "Read city! Quest HUD!");
        // The quest HUD block is applied only on a full read while no city is current; otherwise
        // it is skipped to keep the stream aligned.
        if (initAfterRead && com.solsatra.android.GAND.balance.CityManager.getCurrentCity() == null) {
            Log2.readInto(stream, QuickHud.getInstance());
        } else {
            Log2.skip(stream);
        }

        // Attaches each read actor to this city; a building still in DragState at save time
        // becomes the active building again.
        if (initAfterRead) {
            Log2.log("RMS", "Read city! Post read Actors!");

            for (int i = 0; i < this.entities.size(); ++i) {
                Actor actor = (Actor) this.entities.elementAt(i);
                if (actor != null) {
                    if (actor instanceof CityBuilding) {
                        CityBuilding building = (CityBuilding) actor;
                        building.attachTo(this);
                        if (building.state instanceof DragState) {
                            this.activeBuilding = building;
                        }
                    } else if (actor instanceof Pedestrian) {
                        Pedestrian pedestrian = (Pedestrian) actor;
                        pedestrian.attachTo(this);
                    } else if (actor instanceof MapObject) {
                        MapObject mapObject = (MapObject) actor;
                        mapObject.reset(this);
                    }
                }
            }
        }

        Log2.log("RMS", "Read city! m_cVillainTrigger!");
        if (triggerIndex == -1) {
            this.minigameTarget = null;
        } else {
            // triggerIndex points into the list before the nulls are removed, which matches save's
            // indexOf over the full list.
            this.minigameTarget = (Pedestrian) this.entities.elementAt(triggerIndex);
        }

        if (initAfterRead) {
            Log2.log("RMS", "Read city! Post read Collectables!");

            for (int i = 0; i < this.collectables.size(); ++i) {
                Collectable collectable = (Collectable) this.collectables.elementAt(i);
                collectable.container = this;
            }

            // The post-read steps run only on a full read; the board then restores its saved
            // target against this city.
            LevelManager.clearCurrentCharacter(this.entities, -1);
            Log2.log("RMS", "Read city! Post read city hand!");
            this.board.restoreTarget(this);
        }

        Log2.log("RMS", "Read city! Remove Actors!");

        // Nulls left by skipped actors are removed; --i re-checks the element that shifted into
        // the freed slot.
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) == null) {
                this.entities.removeElementAt(i);
                --i;
            }
        }

        if (initAfterRead) {
            Log2.log("RMS", "Read city! m_iVillainGameRunning!");
            // A minigame that was running at save time is not resumed: its villain is spawned
            // again, disabled, with the saved pendingDelay. spawnVillain refuses when the
            // villainTrigger read earlier is non-negative.
            if (this.currentMinigame != -1) {
                int villainType = CharacterDefinitions.fromFrameId(this.currentMinigame);
                this.currentMinigame = -1;
                this.spawnVillain(villainType, false, this.pendingDelay, false);
            }
        }

        Log2.log("RMS", "Read city! Achievements!");
        // The achievements block is read only for the city that is current or about to be;
        // otherwise it is skipped to keep alignment. A city saved while it was not the current one
        // has no such block.
        boolean hasAchievements = stream.readBoolean();
        if (initAfterRead && hasAchievements && (this
                == com.solsatra.android.GAND.balance.CityManager.getCityOrPending() || com.solsatra.android.GAND.balance.CityManager.getCityOrPending() == null)) {
            Log2.readInto(stream, TaskTracker.get());
        } else if (hasAchievements) {
            Log2.skip(stream);
        }

        Log2.log("RMS", "Read city! Timestamp!");
        // Save writes the local time and then the server time; the local one is dropped and the
        // server time is compared with FrameTimer's time.
        stream.readLong();
        long savedTime = stream.readLong();
        if (initAfterRead && (com.solsatra.android.GAND.balance.CityManager.getCityOrPending() == null
                || com.solsatra.android.GAND.balance.CityManager.getCityOrPending() == this)) {
            Log2.log("RMS", "Setting times");
            long now = FrameTimer.getTime();
            // Elapsed time is the gap since saving; if the clock reads earlier than the save, no
            // time is counted.
            if (now > savedTime) {
                // Elapsed time is handed to FrameTimer as an int, in milliseconds.
                FrameTimer.setElapsed((int) (now - savedTime));
            } else {
                FrameTimer.setElapsed(0);
            }

            // Read only for the current or pending city; the else branch reads and drops the
            // boolean to finish the stream.
            autoPlay = stream.readBoolean();
        } else {
            stream.readBoolean();
        }

        Log2.log("RMS", "Read city! END");
    }

    private void readVersioned(DataInputStream stream, boolean initAfterRead) throws IOException {
        // The version is logged and passed on; the intro/final byte is only logged.
        int version = stream.readInt();
        Log2.log("RMS", "ReadIncludingCityType. Reading RMS Version: " + version);
        byte introFinal = stream.readByte();
        Log2.log("RMS", "ReadIncludingCityType. Reading Intro/Final Byte: " + introFinal);
        this.readCity(stream, version, initAfterRead);
    }

    private void loadCharacter(short[] data) {
        // data[5] is the character type, data[2] and data[3] its screen position, converted to a
        // tile before spawning; data[6] of 1 makes it visible.
        short characterType = data[5];
        short posX = data[2];
        short posY = data[3];
        Log2.debug("Loading character: " + characterType + "   pos:(" + posX + ", " + posY + ")");
        if (characterType >= 0) {
            this.screenToTile(posX, posY);
            Pedestrian pedestrian = this.spawnPedestrian(characterType, this.viewX, this.viewY);
            pedestrian.initialize();
            pedestrian.interactable = true;
            pedestrian.visible = data[6] == 1;
        }
    }

    public static boolean isInsideRect(int x, int y, int rectX, int rectY, int width, int height) {
        // Half-open rectangle: with rectX 4 and width 3, x = 4, 5 and 6 are inside and x = 7 is
        // not.
        return x >= rectX && y >= rectY && x < rectX + width && y < rectY + height;
    }

    private boolean boxesOverlap(CityBuilding first, CityBuilding second) {
        // Uses inRange, which includes both ends, so two boxes that only share an edge count as
        // overlapping: a box spanning 0..10 and one spanning 10..20 overlap.
        int minX1 = first.getMinX();
        int minY1 = first.getMinY();
        int maxX1 = first.getMaxX();
        int maxY1 = first.getMaxY();
        int minX2 = second.getMinX();
        int minY2 = second.getMinY();
        int maxX2 = second.getMaxX();
        int maxY2 = second.getMaxY();
        // true when a corner of either box lies inside the other
        return inRange(minX1, minX2, maxX2) && inRange(minY1, minY2, maxY2) || inRange(maxX1, minX2, maxX2)
                && inRange(maxY1, minY2, maxY2) || inRange(minX2, minX1,
                maxX1) && inRange(minY2, minY1, maxY1) || inRange(maxX2, minX1, maxX1)
                && inRange(maxY2, minY1, maxY1) || inRange(minX1, minX2,
                maxX2) && inRange(maxY1, minY2, maxY2) || inRange(maxX1, minX2, maxX2)
                && inRange(minY1, minY2, maxY2) || inRange(minX2, minX1, maxX1)
                && inRange(maxY2, minY1, maxY1) || inRange(maxX2, minX1, maxX1)
                && inRange(minY2, minY1, maxY1);
    }

    private void recordResult(boolean won) {
        // The round's result goes into slot level, then level advances.
        this.laneTypes[this.level] = won ? targetType : otherType;
        // The round's margin: the player's percent minus the opponent's, e.g. 80 - 60 = 20.
        this.counts[this.level] = this.getProgressPercent() - this.getProgressPercent2();
        ++this.level;
        int wins = 0;
        int losses = 0;

        for (int i = 0; i < this.laneTypes.length; ++i) {
            if (this.laneTypes[i] == targetType) {
                ++wins;
            } else if (this.laneTypes[i] == otherType) {
                ++losses;
            }
        }

        // two wins or two losses end the match before all rounds are played
        if (this.level >= this.laneTypes.length || wins >= 2 || losses >= 2) {
            // Worked example: win then win ends after two rounds with matchWon true; win, loss,
            // win ends after three; level reaching 3 also ends it.
            boolean matchWon = wins >= 2;
            Analytics.setMusicEnabled(false);
            Analytics.setSfxEnabled(false);
            Log2.log("MINIGAME ZURG: ", "Nothing to see here, go back home!!!");
            GLLib.setOrientation("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
            currentMinigameState = -1;
            this.mainActor.setEnabled(true);
            this.jafarBuilding.setEnabled(true);
            this.effectSprite.releaseSprite();
            this.removeEntity(this.effectSprite);
            this.effectSprite = null;
            if (this.mainActor != null) {
                this.removeEntity(this.mainActor);
            }

            if (this.jafarBuilding != null) {
                this.removeEntity(this.jafarBuilding);
            }

            // Scripted idle pedestrians are released without setting state flag 21 (notify false).
            resetActorTargets(false);
            this.updateRecord();
            setCityState(0);
            AnimationController.getInstance().activate(false);
            MinigameLoseScreen loseScreen = MinigameLoseScreen.create();
            // The lose screen gets matchWon as its enabled flag, and a lost match also clears the
            // profile's pending reward.
            loseScreen.enabled = matchWon;
            if (!matchWon) {
                PlayerProfile.getProfile().rewardPending = false;
            }

            loseScreen.activate(true);
            GameEvents.isSupported();
            Analytics.trackEvent(21);
            LoadingLayer2.hide();
            Camera.setCanScrollX(true);
            // Slot 2 marks this minigame as played and last played, and the next villain is
            // scheduled.
            this.lastSlot = 2;
            this.minigameUsed[2] = true;
            this.nextSpawnDelay = randomBossTimer();
            if (matchWon) {
                TaskTracker.get().advance(0, 1);
                Analytics.trackStage(32);
            }

            Analytics.setStateFlag(22, true);
        } else {
            // Next round: both progress values, the tick counter, the change trackers and the end
            // flag are reset.
            this.mainLevelFrame = 0;
            this.endTriggered = false;
            this.gainedProgress = 0;
            this.progress = 0;
            this.counter = 0;
            this.pickedFirst = -1;
            this.pickedSecond = -1;
            // A win shortens the opponent's tick interval by roundLimit and a loss lengthens it,
            // so the opponent gets faster after each win.
            if (won) {
                this.bonusTime -= this.roundLimit;
            } else {
                this.bonusTime += this.roundLimit;
            }

            this.countdownPhase = 1;
            AnimationController.getInstance().startRound();
            this.mainActor.setTargetFrame(WALKING_ANIM, -1);
            this.jafarBuilding.setTargetFrame(WALKING_ANIM, -1);
            AnimationController.getInstance().animatePanels(true);
            AnimationController.getInstance().setDisplayValue(this.level + 1);
        }

    }

    private void renderZones(boolean interruptible) {
        // The one image used for baked layers; layers are drawn only in the pass whose
        // interruptible value they carry.
        Image image = SpriteBank.getImage(0, 7);

        for (int i = 0; i < this.decorLayers.length; ++i) {
            ActionQueue layer = this.decorLayers[i];
            if (!layer.isEmpty() && layer.interruptible == interruptible) {
                // A repeating layer after the first load is painted as one pre-baked frame
                // (currentIndex) offset by the camera; other layers only refresh their visible
                // range here.
                if (layer.repeat && !this.firstLoad) {
                    GlBatch.setBlendMode(0);
                    GlBatch.setColor(255, 255, 255, 255);
                    image.paintFrame(layer.currentIndex, -this.camera.getViewX(),
                            -this.camera.getViewY(), 1, 1);
                } else {
                    layer.updateRange();
                }
            }
        }

    }

    /**
     * Ends the state 6 round (entered through startRumbleRound): sound off, orientation back,
     * player removed, best score checked and saved, reward screen shown with the result, city
     * random behaviour back on, slot 0 marked.
     */
    private void exitJafarMinigame(boolean won) {
        Analytics.setMusicEnabled(false);
        Analytics.setSfxEnabled(false);
        Log2.log("MINIGAME JAFAR: ", "Nothing to see here, go back home!!!");
        GLLib.setOrientation("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
        currentMinigameState = -1;
        // The player leaves with a puff effect (map object 16) 50 pixels above its position.
        if (this.mainActor != null) {
            MapObject.create(16, 1, this, this.mainActor.position.x,
                    this.mainActor.position.y - 50.0F, true);
            this.removeEntity(this.mainActor);
            Analytics.trackStage(89);
        }

        this.removeFinishedActors(true);
        this.updateBestScore(won);
        if (this.newRecord) {
            RmsManager.saveMask(1024);
        }

        setCityState(0);
        HudScreen.getInstance().release();
        MinigameRewardScreen rewardScreen = MinigameRewardScreen.create();
        rewardScreen.setEnabled3(won);
        GameEvents.isSupported();
        Analytics.trackEvent(21);
        LoadingLayer2.hide();
        EnemyAi.preferTargeting = true;
        UnitBrain.randomEnabled = true;
        this.lastSlot = 0;
        this.minigameUsed[0] = true;
        this.nextSpawnDelay = randomBossTimer();
        if (won) {
            TaskTracker.get().advance(0, 1);
            Analytics.trackStage(32);
        }

        Analytics.setStateFlag(22, true);
    }

    /**
     * A win multiplies the score by getLevel (1 to 4), a loss keeps it as is: score 300 at level 3
     * is compared as 900.
     */
    private void updateBestScore(boolean won) {
        int multiplier;
        if (won) {
            multiplier = this.getLevel();
        } else {
            multiplier = 1;
        }

        if (this.bonusCount2 * multiplier > this.bestCount) {
            this.bestCount = this.bonusCount2 * multiplier;
            this.newRecord = true;
        } else {
            this.newRecord = false;
        }

    }

    /**
     * Removes every active pedestrian of character type 5, with a puff effect only when it is in
     * view; the argument is not read.
     */
    private void removeFinishedActors(boolean unused) {
        Camera activeCamera = com.solsatra.android.GAND.balance.CityManager.getCityState();

        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof Pedestrian) {
                Pedestrian pedestrian = (Pedestrian) this.entities.elementAt(i);
                if (pedestrian.isActive() && pedestrian.characterType == 5) {
                    if (pedestrian.isInView(activeCamera, true)) {
                        MapObject.create(16, 1, this, pedestrian.position.x, pedestrian.position.y - 50.0F, true);
                    }

                    this.removeEntity(pedestrian);
                    // Steps back after a removal so the element that shifted into the slot is
                    // checked too.
                    --i;
                }
            }
        }

    }

    private static void resetActorTargets(boolean notify) {
        // Collects the idle pedestrians of the current city, which need not be this instance.
        Vector idle = new Vector<>();
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity().collectIdleBuildings(idle);
        if (!idle.isEmpty()) {
            for (int i = 0; i < idle.size(); ++i) {
                Pedestrian pedestrian = (Pedestrian) idle.elementAt(i);
                pedestrian.overlayEffect = null;
                // Scripted pedestrians switch to animation 13 and are deactivated; all lose their
                // overlay effect.
                if (pedestrian.playingScripted) {
                    pedestrian.setAnimationId(13);
                    pedestrian.setActive(false);
                }
            }
        }

        if (notify) {
            Analytics.setStateFlag2(21, true);
        }

    }

    /**
     * Ends the state 7 round: sound off, orientation back, player removed, scripted pedestrians
     * released with flag 21, record checked, win screen shown with the result, zoom allowed again
     * and slot 1 marked.
     */
    private void exitZurgMinigame(boolean won) {
        Analytics.setMusicEnabled(false);
        Analytics.setSfxEnabled(false);
        Log2.log("MINIGAME ZURG: ", "Nothing to see here, go back home!!!");
        GLLib.setOrientation("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
        currentMinigameState = -1;
        if (this.mainActor != null) {
            this.removeEntity(this.mainActor);
        }

        resetActorTargets(true);
        this.updateRecord();
        setCityState(0);
        MinigameScreen2.getInstance().activate(false);
        MinigameWinScreen winScreen = MinigameWinScreen.create();
        winScreen.setEnabled2(won);
        GameEvents.isSupported();
        Analytics.trackScreen(84);
        Analytics.trackEvent(21);
        LoadingLayer2.hide();
        Camera.setCanZoom(true);
        this.lastSlot = 1;
        this.minigameUsed[1] = true;
        nextSpawnDelay = randomBossTimer();
        if (won) {
            TaskTracker.get().advance(0, 1);
            Analytics.trackStage(32);
        }

        Analytics.setStateFlag(22, true);
    }

    private void loadExpansion(int actionType, short[] data) {
        // The action type gives a type index; getSize of that type names the column holding the
        // sprite, and the sprite with data[6] as animation gives the building index.
        int typeIndex = BuildingTable.findTypeIndex(actionType);
        if (typeIndex >= 0) {
            short sprite = data[BuildingTable.getSize(typeIndex)];
            short anim = data[6];
            short tag = data[7];
            Log2.debug("Loading expansion - sprite:  " + sprite + " anim:" + anim
                    + " tag: " + tag + ",  pos:(" + data[2] + ", " + data[3]
                    + ")");
            int buildingIndex = BuildingTable.findIndexByPair(sprite, anim);
            if (buildingIndex >= 0) {
                CityBuilding building = CityBuilding
                        .create(typeIndex, buildingIndex, this, tag);
                building.sprite.setAnimation(anim, -1);
                building.initSprite();
                building.setPosition(data[2], data[3]);
                // data[8] becomes the access level that setFlagByGroup and updateCharactersByLevel
                // match, and data[9] the owner level findCharacterByType matches.
                building.accessLevel = data[8];
                building.ownerLevel = data[9];
                this.addEntity((Actor) building);
                this.addAndTrack(building);
                // Expansions start in FogRubState, the state handleTouch sends taps to.
                building.setState(FogRubState.getInstance());
                if (sprite == 0 || sprite == 1) {
                    building.setFlag(true);
                }
            }
        }

    }

    private void loadActions(int mode, short[][] actions) {
        boolean debug = Log2.debugFlag;

        for (int i = 0; i < actions.length; ++i) {
            short[] action = actions[i];
            short actionType = action[0];
            // Action kinds: 40 and 41 buildings, 44 lairs, 51 characters, 60 expansions, 61
            // obstacles; every other kind is ignored here.
            switch (actionType) {
                case 40:
                case 41:
                    this.loadBuilding(actionType, action, mode);
                    break;
                case 44:
                    this.loadLair(actionType, action);
                    break;
                case 51:
                    this.loadCharacter(action);
                    break;
                case 60:
                    this.loadExpansion(actionType, action);
                    break;
                case 61:
                    this.loadObstacle(actionType, action);
                    break;
                default:
                    break;
            }
        }

        // After all records: openMenu adds map object 36 100 pixels above hotspot row 54.
        this.touchUnits();
        this.openMenu();
    }

    /** The touched tile becomes the grab point: the building keeps its place under the finger when dragged. */
    private void focusOn(CityBuilding building, int tileX, int tileY) {
        screenToTile(building.getX(), building.getY());
        grabOffsetX = tileX - viewX;
        grabOffsetY = tileY - viewY;
    }

    private void focusOn2(CityBuilding building, int x, int y) {
        // Centres the building on the touched tile: a 4 x 2 building touched at tile (20, 30) gets
        // grab offset (2, 1) and its corner goes to tile (18, 29).
        this.screenToTile(x, y);
        int gridX = this.viewX;
        int gridY = this.viewY;
        this.grabOffsetX = building.getWidthTiles() / 2;
        this.grabOffsetY = building.getHeightTiles() / 2;
        this.tileToScreen(gridX - this.grabOffsetX, gridY - this.grabOffsetY);
        this.activeBuilding.setPosition(this.cellX, this.cellY);
    }

    /**
     * Static last touched object, shared by all cities and returned by getCurrentScene.
     */
    private static Actor touchedObject;
    private static CityBuilding sharedBuilding = null;

    /**
     * Static; every loadCityMap sets all 36 entries back to true.
     */
    public static boolean[] cellFlags = new boolean[36];
    /**
     * Wheel HUD bound to the building picked in state 1; created in loadCityMap.
     */
    public TimeWheel hud;
    /**
     * City state driving update's switch; always changed through setCityState, which logs the
     * change.
     */
    int state;

    private short[][] loadCityMap(int cityId) {
        // Cleared at once, so from here on repeating decoration layers are treated as baked.
        firstLoad = false;
        int i;
        for (i = 0; i < cellFlags.length; i++) {
            cellFlags[i] = true;
        }

        // Default camera limits; a map record of kind 32 replaces them during initFromMap.
        setCameraBounds(new Vec2(16.0f, 16.0f), new Vec2(3168.0f, 3168.0f));
        // The decoration list is kept when the city is reloaded; grid, board and wheel HUD are
        // built fresh.
        if (decorations == null) {
            decorations = new Vector();
        }
        grid = new CityGrid();
        board = new ConnectedState(this);
        hud = new TimeWheel(this);

        sharedBuilding = new CityBuilding();
        boolean debug = Log2.debugEnabled;
        CityBuilding.setupSprites(SpriteBank.getSprite(0, 8), 34, 36);

        sOverlaySprites = new AnimationPlayer[3];
        for (i = 0; i < sOverlaySprites.length; i++) {
            sOverlaySprites[i] = new AnimationPlayer(SpriteBank.getSprite(15, 8), 0, 0);
            sOverlaySprites[i].play(overlayLayers[i], -1);
        }

        activeBuilding = null;
        ThunderEffect.getInstance().setCamera(camera);
        ThunderEffect.getInstance().setActive(true);

        PackManager.open("/26");
        // The city's records are one entry of pack /26, picked by the city id.
        byte[] cityData = PackManager.readEntry(cityId);
        PackManager.close();

        DataReader reader = new DataReader(cityData);
        int count = 0;
        // Each record: an 8-byte header, a short count, then that many shorts.
        while (reader.position < reader.getLength()) {
            count++;
            reader.skip(8);
            reader.skip(reader.readShort() << 1);
        }
        reader.position = 0;

        short[][] mapObjects = new short[count][];
        for (int row = 0; row < count; row++) {
            // The count sits 8 bytes into the record, so the record holds 4 header shorts, the
            // count short and count data shorts: count + 5 shorts, 12 for a count of 7. entry[0]
            // is the record kind the loaders switch on.
            int len = reader.peekShort(reader.position + 8) + 5;
            mapObjects[row] = new short[len];
            for (int col = 0; col < len; col++) {
                mapObjects[row][col] = reader.readShort();
            }
        }

        initFromMap(cityId, mapObjects);
        // The path finder is built after initFromMap so it sees the grid's final size and tiles.
        pathFinder = new PathFinder(grid);

        Vec2 camMin = cameraMin;
        Vec2 camMax = cameraMax;
        // A zero x or y in the maximum means the limits are unusable, so the tile map's pixel size
        // is used; the default 3168 limits are kept when no record of kind 32 exists.
        if (camMax.x == 0.0f || camMax.y == 0.0f) {
            camera.setBounds(0, 0, TileMapRenderer.getPixelWidth(0), TileMapRenderer.getPixelHeight(0));
            Log2.log("CityManager.SetUpCamera: using tilemap dimensions: " + TileMapRenderer.getPixelWidth(0) + ","
                    + TileMapRenderer.getPixelHeight(0));
        } else {
            camera.setBounds((int) camMin.x, (int) camMin.y, (int) camMax.x, (int) camMax.y);
            Log2.log("CityManager.SetUpCamera: using city dimensions: "
                    + camMin.x + "," + camMin.y + "," + camMax.x + "," + camMax.y);
        }

        // When hotspot row 5 was loaded, the camera starts centred on its tile, shifted 64 pixels
        // right.
        if (isBuildingActive(5)) {
            MapNode castleNode = getAnchorPoint(5);
            if (castleNode != null) {
                camera.centerOn(castleNode.pixelX + 64, castleNode.pixelY);
            }
        }
        return mapObjects;
    }

    private void loadObstacle(int buildingType, short[] params) {
        // Same column rule as loadExpansion, but the sprite index is played directly as the
        // animation and the building gets access level 7 and TimedProductionState.
        int idx = BuildingTable.findTypeIndex(buildingType);
        if (idx >= 0) {
            short tileIdx = params[BuildingTable.getSize(idx)];
            Log2.log("Loading obstacle - piece:" + tileIdx + " pos:(" + params[2] + ", " + params[3] + ")");
            if (tileIdx >= 0) {
                CityBuilding building = CityBuilding.create(idx, tileIdx, this, 0);
                building.sprite.play(tileIdx, -1);
                building.setPosition(params[2], params[3]);
                building.accessLevel = 7;
                addEntity(building);
                addAndTrack(building);
                building.setState(TimedProductionState.getInstance());
            }
        }
    }

    public static CityManager createCity(int cityId) {
        // A new city from map data only: map, records and random timers, no saved state.
        CityManager city = new CityManager();
        short[][] mapObjects = city.loadCityMap(cityId);
        city.loaded = false;
        city.loadActions(cityId, mapObjects);
        city.resetTimers();
        city.initialized = true;
        if (cityId == 0) {
            com.solsatra.android.GAND.balance.CityManager.pendingCity = city;
        }
        return city;
    }

    private static boolean isSpecialType(int type) {
        // Category 2 buildings of types 8 to 11 stay touchable in findUnitAt; other category 2
        // buildings are passed over there.
        switch (type) {
            case 8:
            case 9:
            case 10:
            case 11:
                return true;
            default:
                return false;
        }
    }

    private void fitCameraAround(CityBuilding building) {
        // Log2.tempRect is shared scratch space; getBounds fills it as x, y, width, height.
        int[] rect = Log2.tempRect;
        building.getBounds(rect);
        Camera cam = camera;
        int screenX = cam.worldToScreenX(InputState.getTouchX());
        int screenY = cam.worldToScreenY(InputState.getTouchY());
        // The four shifts are the zoom-scaled distances from the touch point to the left, right,
        // top and bottom edges of the building's bounds.
        cam.shiftX = cam.scaleByZoom(screenX - rect[0]);
        cam.shiftY = cam.scaleByZoom(rect[0] + rect[2] - screenX);
        cam.shiftZ = cam.scaleByZoom(screenY - rect[1]);
        cam.shiftW = cam.scaleByZoom(rect[1] + rect[3] - screenY);
    }

    /**
     * Wakes idle pedestrians in a square around ped: with a range of 2 from balance table 26,
     * tiles from x-2 to x+2 and y-2 to y+2 count, 5 x 5 in all.
     */
    public static void wakeNearbyPedestrians(Pedestrian ped) {
        Vector nearby = new Vector();
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity().collectIdleBuildings(nearby);
        if (nearby.isEmpty()) {
            return;
        }
        for (int i = 0; i < nearby.size(); i++) {
            Pedestrian other = (Pedestrian) nearby.elementAt(i);
            if (other != null) {
                int threshold = GameBalance.getValue(26, 1, 2);
                MapNode target = other.getNode();
                MapNode source = ped.getNode();

                boolean withinBounds = target.x >= source.x - threshold &&
                        target.x <= source.x + threshold &&
                        target.y >= source.y - threshold &&
                        target.y <= source.y + threshold;

                if (withinBounds) {
                    // A non-interactable pedestrian gets an action of its own type; an
                    // interactable one reacts with id 2.
                    if (!other.interactable) {
                        other.setAction(other.type, 1);
                    } else {
                        other.react(2);
                    }
                }
            }
        }
    }

    private void clearPedestriansUnder(CityBuilding building) {
        // Footprint from the building's corner tile to corner plus size, end excluded; each
        // pedestrian inside is told to move away.
        screenToTile(building.getX(), building.getY());
        int minX = viewX;
        int minY = viewY;
        int maxX = minX + building.getWidthTiles();
        int maxY = minY + building.getHeightTiles();

        for (int i = 0; i < entities.size(); i++) {
            Actor actor = (Actor) entities.elementAt(i);
            if (actor instanceof Pedestrian) {
                Pedestrian ped = (Pedestrian) actor;
                int px = ped.getCellX();
                int py = ped.getCellY();
                if (px >= minX && px < maxX && py >= minY && py < maxY) {
                    ped.moveAway();
                }
            }
        }
    }

    private void placeBuildingAtCursor(CityBuilding building) {
        // Stores the building's tile, then records its footprint and border on the grid layer it
        // belongs to.
        screenToTile(building.getX(), building.getY());
        building.placeAt(viewX, viewY);
        int w = building.getWidthTiles();
        int h = building.getHeightTiles();
        setOccupant(viewX, viewY, w, h, building, building.getBasePadding(), building.getLayer());
    }

    void relocateBuilding(CityBuilding building) {
        // Frees the footprint at the tile the building last recorded (lastTouchX/Y): the opposite
        // of placeBuildingAtCursor, called before a building moves or leaves.
        setOccupant(building.lastTouchX, building.lastTouchY,
                building.getWidthTiles(), building.getHeightTiles(),
                null, building.getBasePadding(), building.getLayer());
    }

    private void startRandomCollect() {
        int count = 0;
        // Sized by countActiveCitizens, which applies the same resident and not-leaving test, so
        // the array is filled exactly.
        Pedestrian[] candidates = new Pedestrian[countActiveCitizens()];

        for (int i = 0; i < entities.size(); i++) {
            if (entities.elementAt(i) instanceof Pedestrian) {
                Pedestrian ped = (Pedestrian) entities.elementAt(i);
                if (ped.isResident() && !ped.isLeaving()) {
                    candidates[count] = ped;
                    count++;
                }
            }
        }

        if (candidates.length > 0) {
            // An empty city leaves the array empty and nothing happens; otherwise one resident is
            // picked at random and, if free, walks to hotspot row 1 and is hidden.
            Pedestrian chosen = candidates[Log2.randomInt(0, candidates.length - 1)];
            UnitBrain brain = (UnitBrain) chosen.brain;
            if (chosen != null && brain != null && !brain.finishing && chosen.interactable && !chosen.isBusy()) {
                chosen.walkTo(getAnchorPoint(1), 100, 1);
                chosen.interactable = false;
                chosen.setVisible(false);
                chosen.setAlpha(255);
            }
        }
    }

    private void updateCityEvents() {
        if (!cityEventsEnabled) {
            return;
        }
        boolean debug = Log2.debugEnabled;

        // City level from population, then the current number of busy residents.
        int level = getCityLevel();
        int activeCount = countActiveCitizens();
        int collecting = 0;

        for (int i = 0; i < entities.size(); i++) {
            if (entities.elementAt(i) instanceof Pedestrian) {
                Pedestrian ped = (Pedestrian) entities.elementAt(i);
                if (ped.isResident() && ped.isBusy()) {
                    collecting++;
                }
            }
        }

        // Housing cap worked: cap 20 gives a band of 18 to 22; 23 residents send one away, 17
        // bring one in, and inside the band a coin flip decides.
        int housingCap = computeBonus();
        int maxCollecting = GameBalance.getValue(9, 1, level);

        eventTimer -= FrameTimer.getDelta();
        if (eventTimer < 0) {
            eventTimer = Log2.randomInt(20000, 40000);
            if (UnitBrain.randomEnabled) {
                if (activeCount > housingCap * 110 / 100) {
                    startRandomCollect();
                } else if (activeCount < housingCap * 90 / 100) {
                    // New arrival: category 0 or 1 at random, with gem type 200.
                    createBuilding(Log2.randomInt(0, 1), 0, 200);
                } else {
                    int coin = Log2.randomInt(0, 1);
                    if (coin == 1) {
                        startRandomCollect();
                    } else {
                        createBuilding(Log2.randomInt(0, 1), 0, 200);
                    }
                }
            }
        }

        // Task requests pause while the busy count reaches the level's maximum or a state 6 or 7
        // minigame runs.
        if (collecting >= maxCollecting || state == 6 || state == 7) {
            return;
        }

        spawnTimer -= FrameTimer.getDelta();
        if (spawnTimer < 0) {
            Pedestrian[] allCitizens = collectAllCitizens();
            int retries;
            if (allCitizens.length > 0) {
                Pedestrian target = allCitizens[Log2.randomInt(0, allCitizens.length - 1)];
                retries = 0;

                // Re-picks up to six times after the first pick; if every pick is busy or not
                // interactable, the method returns with spawnTimer still negative and tries again
                // next frame.
                while (target.isBusy() || !target.interactable) {
                    if (retries++ > 5) {
                        return;
                    }
                    target = allCitizens[Log2.randomInt(0, allCitizens.length - 1)];
                }

                target.setStatus(3);
                // Next request in a random span between table 9 columns 2 and 3 for the level, in
                // seconds turned into milliseconds.
                spawnTimer = Log2.randomInt(
                        GameBalance.getValue(9, 2, level) * 1000,
                        GameBalance.getValue(9, 3, level) * 1000);
            }
        }
    }

    private void updateTouchPosition() {
        setTileOrigin(InputState.getTouchX(), InputState.getTouchY());
    }

    private void refreshTouch() {
        // Leaves the touched tile in viewX/viewY.
        updateTouchPosition();
        screenToTile(cellX, cellY);
    }

    private CityBuilding findBuildingAtTouch() {
        updateTouchPosition();
        int tx = cellX;
        int ty = cellY;

        // Walks from the end of the list, the order draw paints last, so the front-most building
        // wins.
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.elementAt(i) instanceof CityBuilding) {
                CityBuilding cb = (CityBuilding) entities.elementAt(i);
                if (cb.isTouchedAt(tx, ty)) {
                    return cb;
                }
            }
        }
        return null;
    }

    private Pedestrian findCitizenAtTouch() {
        updateTouchPosition();
        int tx = cellX;
        int ty = cellY;

        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.elementAt(i) instanceof Pedestrian) {
                Pedestrian ped = (Pedestrian) entities.elementAt(i);
                if (ped.contains(tx, ty)) {
                    return ped;
                }
            }
        }
        return null;
    }

    private Pedestrian findSelectableCitizen() {
        updateTouchPosition();
        int tx = cellX;
        int ty = cellY;
        Pedestrian best = null;

        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.elementAt(i) instanceof Pedestrian) {
                Pedestrian ped = (Pedestrian) entities.elementAt(i);
                // Selectable pedestrians within 120 of the touch; the first found is kept unless
                // it is highlighted, in which case a later match replaces it.
                if (ped.isNear(tx, ty, 120) && ped.isSelectable()) {
                    if (best == null || best.isHighlighted()) {
                        best = ped;
                    }
                }
            }
        }
        return best;
    }

    private Pedestrian findCitizenWithFlag() {
        updateTouchPosition();
        int tx = cellX;
        int ty = cellY;
        Pedestrian best = null;

        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.elementAt(i) instanceof Pedestrian) {
                Pedestrian ped = (Pedestrian) entities.elementAt(i);
                if (ped.isNear(tx, ty, 160) && ped.isResident()) {
                    // Residents within 160; a match replaces the current one when it has type 13
                    // or the current one is not playing a scripted animation.
                    if (best == null || ped.type == 13 || !best.playingScripted) {
                        best = ped;
                    }
                }
            }
        }
        return best;
    }

    private Collectable findOverlayAtTouch() {
        updateTouchPosition();
        int tx = cellX;
        int ty = cellY;

        for (int i = collectables.size() - 1; i >= 0; i--) {
            Collectable item = (Collectable) collectables.elementAt(i);
            if (item.containsPoint(tx, ty)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Like wakeNearbyPedestrians but around the building's footprint, widened by the range from
     * table 26 row 0, with reaction id 0.
     */
    public static void wakeCitizensNearBuilding(CityBuilding target) {
        Vector nearby = new Vector();
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity().collectIdleBuildings(nearby);
        if (nearby.isEmpty()) {
            return;
        }

        for (int i = 0; i < nearby.size(); i++) {
            Pedestrian ped = (Pedestrian) nearby.elementAt(i);
            int range = GameBalance.getValue(26, 1, 0);
            MapNode pos = ped.getNode();

            boolean inside = pos.x >= target.getTileX() - range &&
                    pos.x <= target.getTileRight() + range &&
                    pos.y >= target.getTileY() - range &&
                    pos.y <= target.getTileBottom() + range;

            if (inside) {
                if (!ped.interactable) {
                    ped.setAction(ped.type, 1);
                } else {
                    ped.react(0);
                }
            }
        }
    }

    private void handleTouch() {
        int i = 0;
        tutorialActive = false;
        // Touches wait while a building is active, a blocking layer is up or the camera is busy.
        if (activeBuilding != null || ScreenManager.hasBlockingLayer() || camera.isBusy()) {
            return;
        }

        boolean justPressed = InputState.isJustPressed();
        boolean dragging = InputState.isDragging();
        boolean longPress = InputState.isDown();

        // A tap goes first to a collectable, then to a pedestrian, then to a building, matching
        // the order they are drawn on top.
        if (InputState.isTapped()) {
            checkTutorialTap();
            touchedObject = null;
            refreshTouch();

            CityBuilding clickedBuilding = findUnitAt();
            Pedestrian clickedCitizen = findCitizenAtTouch();
            Collectable clickedOverlay = findOverlayAtTouch();

            if (clickedOverlay != null) {
                touchedObject = clickedOverlay;
                clickedOverlay.collect();
            } else if (clickedCitizen != null) {
                touchedObject = clickedCitizen;
                clickedCitizen.onTap();
            } else if (clickedBuilding != null) {
                touchedObject = clickedBuilding;
                Log2.debug("Redios!", "It's building!");
                if (clickedBuilding.state instanceof FogRubState) {
                    Log2.debug("Redios!", "It's fog!");
                    // The fog's state answers the tap (its purchase screen).
                    clickedBuilding.notifyStateChanged(justPressed);
                } else if ((clickedBuilding.category == 0 && clickedBuilding.buildingId == 0) ||
                        clickedBuilding.category == 3 ||
                        clickedBuilding.state instanceof IdleState) {
                    Log2.debug("Redios!", "It's Castle or VisitMe or Lair!");
                    clickedBuilding.activate(justPressed);
                } else {
                    clickedBuilding.activate(justPressed);
                }
            }
        } else if (justPressed || dragging) {
            touchedObject = null;
            refreshTouch();

            int tx = viewX;
            int ty = viewY;
            CityBuilding clickedBuilding = findUnitAt();
            Pedestrian clickedCitizen = findCitizenAtTouch();
            Collectable clickedOverlay = findOverlayAtTouch();

            if (clickedOverlay != null) {
                touchedObject = clickedOverlay;
            } else if (clickedCitizen != null) {
                touchedObject = clickedCitizen;
            } else if (clickedBuilding != null) {
                touchedObject = clickedBuilding;
                Log2.debug("Redios!", "Checking building!");
                // While visiting, no wheel is ever shown.
                boolean wheelShown = TycoonGameState.isVisiting() ? false : clickedBuilding.canShowWheel(justPressed);
                Log2.debug("Redios!", "Checking building! wheel: " + wheelShown);
                // A wheel press picks the building: it becomes active, the wheel HUD binds to it
                // and the city enters state 1 with the hold timer at zero.
                if (wheelShown && !EditHud.getInstance().active) {
                    Log2.debug("Redios!", "Checking building A!");
                    focusOn(clickedBuilding, tx, ty);
                    activeBuilding = clickedBuilding;
                    if (wheelShown) {
                        buildTimer = 0;
                        hud.bindTarget(activeBuilding);
                    }
                    setCityState(1);
                } else {
                    Log2.debug("Redios!", "Checking building B!");
                }
            }

            // On a new press every building other than the one under the finger is deselected.
            if (justPressed) {
                for (; i < entities.size(); i++) {
                    if (entities.elementAt(i) instanceof Pedestrian) {
                        Pedestrian ped = (Pedestrian) entities.elementAt(i);
                        if (ped != clickedCitizen) {
                            touchedObject = ped;
                        }
                    } else if (entities.elementAt(i) instanceof CityBuilding) {
                        CityBuilding cb = (CityBuilding) entities.elementAt(i);
                        if (cb != clickedBuilding) {
                            touchedObject = cb;
                            cb.deselect();
                        }
                    }
                }
            }
        } else if (!longPress) {
            // Neither a tap, press, drag nor hold: the camera is unlocked.
            Camera.setLocked(false);
        }
    }

    private void checkTutorialTap() {
        if (Bonuses.isActive()) {
            Pedestrian target = Bonuses.getTarget();
            // A bonus target in state 12 moves to state 13 on any tap, and the analytics call is
            // skipped only at step 1 of a complete bonus.
            if (target != null && target.state == 12) {
                tutorialActive = true;
                target.setStatus(13);
                if (!Bonuses.isActive() || Bonuses.getStep() != 1 || !Bonuses.isComplete()) {
                    Analytics.track(30);
                }
            }
        }
    }

    private boolean isBuildingBusy() {
        // Java precedence reads this as (active building with notify enabled) or allowCommand, so
        // allowCommand alone makes it true.
        return activeBuilding != null && activeBuilding.isNotifyEnabled() || allowCommand;
    }

    private void finishBuilding() {
        if (activeBuilding != null) {
            // Activates the building as a tap does, then drops the selection and the wheel.
            activeBuilding.activate(true);
        }
        cancelBuilding();
    }

    private void cancelBuilding() {
        hud.deactivate();
        activeBuilding = null;
    }

    private void openMenu() {
        MapObject.create(
                36,
                -1,
                this,
                getTile(54, 1),
                getTile(54, 2) - 100,
                true);
    }

    /**
     * Worked: table 9 column 0 rows 5, 10, 20, 100 and 12 residents give level 2; the value 100
     * stops the search whatever the population.
     */
    private int getCityLevel() {
        int population = countActiveCitizens();
        int level = 0;
        while (GameBalance.getValue(9, 0, level) != 100 &&
                GameBalance.getValue(9, 0, level) <= population) {
            level++;
        }
        return level;
    }

    private int countActiveCitizens() {
        int count = 0;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.elementAt(i) instanceof Pedestrian) {
                Pedestrian ped = (Pedestrian) entities.elementAt(i);
                if (ped.isResident() && !ped.isLeaving()) {
                    count++;
                }
            }
        }
        return count;
    }

    private Pedestrian[] collectAllCitizens() {
        Pedestrian[] arr = new Pedestrian[countQueuedPedestrians()];
        int idx = 0;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.elementAt(i) instanceof Pedestrian) {
                Pedestrian ped = (Pedestrian) entities.elementAt(i);
                if (ped.isResident()) {
                    arr[idx] = ped;
                    idx++;
                }
            }
        }
        return arr;
    }

    private void resetTimers() {
        int level = getCityLevel();
        spawnTimer = Log2.randomInt(
                GameBalance.getValue(9, 2, level) * 1000,
                GameBalance.getValue(9, 3, level) * 1000);
        eventTimer = Log2.randomInt(20000, 40000);
    }

    /**
     * Every category 2 building in list order.
     */
    private Vector getLairs() {
        Vector lairs = new Vector();
        for (int i = 0; i < entities.size(); i++) {
            Object obj = entities.elementAt(i);
            if (obj instanceof CityBuilding && ((CityBuilding) obj).category == 2) {
                lairs.addElement(obj);
            }
        }
        return lairs;
    }

    private static int baseDelay = 1000;
    private static int baseWait = 1000;

    private void updateActors() {
        int entityIndex = 0;
        Camera worldCamera = com.solsatra.android.GAND.balance.CityManager.getCityState();
        CityBuilding.beginFrame();
        Camera view = this.camera;
        for (int layer = 0; layer < this.decorLayers.length; ++layer) {
            if (!this.decorLayers[layer].isEmpty() && (!this.decorLayers[layer].repeat || this.firstLoad)) {
                ActionQueue queue = this.decorLayers[layer];
                int viewTop = view.getViewY();
                // Visible band of the screen in world y, widened by ITEM_LIMIT on both sides, so
                // items just off screen still update.
                int viewBottom = view.unscaleByZoom(GLLib.getScreenHeight()) + viewTop;
                int minY = viewTop - ActionQueue.ITEM_LIMIT;
                int maxY = viewBottom + ActionQueue.ITEM_LIMIT;

                // binary search for the first item inside the visible band
                int high = queue.items.size() - 1;
                // The search assumes the queue is ordered by increasing y; it narrows low/high
                // until the next probe hits an end and stores that probe as the first index.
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
                    // The stored end is one past the probe, but never past the last item, as the
                    // update loop below includes it (<=).
                    queue.activeRange[1] = next + 1 < queue.items.size() ? next + 1 : next;
                    found = true;
                    mid = next;
                }
            }
        }

        for (int layer = 0; layer < this.decorLayers.length; ++layer) {
            if (!this.decorLayers[layer].isEmpty() && (!this.decorLayers[layer].repeat || this.firstLoad)) {
                ActionQueue queue = this.decorLayers[layer];
                // Items from the first to the last index found above are updated, both ends
                // included.
                Log2.beginLayerUpdate();

                for (int item = queue.activeRange[0]; item <= queue.activeRange[1]; ++item) {
                    ((TimedAction) queue.items.elementAt(item)).updateState();
                }
            }
        }

        Pedestrian farthest = null;
        int farthestDistance = 0;

        for (int i = 0; i < this.entities.size(); ++i) {
            Actor actor = (Actor) this.entities.elementAt(i);
            // With includeBosses false, pedestrians are not updated, while buildings and map
            // objects still are.
            if (this.includeBosses || !(actor instanceof Pedestrian)) {
                actor.updateState();
            }

            if (actor instanceof Pedestrian || actor instanceof CityBuilding) {
                // pickable marks actors overlapping the view; draw skips actors without it.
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

        for (; entityIndex < this.entities.size(); ++entityIndex) {
            Actor actor = (Actor) this.entities.elementAt(entityIndex);
            if (actor instanceof MapObject) {
                MapObject holder = (MapObject) actor;
                // Map objects whose sprite finished are released and dropped; --entityIndex
                // re-checks the shifted slot.
                if (holder.sprite3.finished) {
                    holder.sprite3.release();
                    this.entities.removeElementAt(entityIndex);
                    --entityIndex;
                }
            }
        }

        Pedestrian.endFrame();
    }

    private void refreshActors() {
        int itemCount = ModeScreen.getInstance().getItemCount();

        for (int i = 0; i < itemCount; ++i) {
            ModeScreen.getInstance().getItem(i).setVisible(true);
        }

        ModeScreen.getInstance().refreshLayout();
        Camera worldCamera = com.solsatra.android.GAND.balance.CityManager.getCityState();

        for (int i = 0; i < this.entities.size(); ++i) {
            Actor actor = (Actor) this.entities.elementAt(i);
            // Visible actors leave their state unless the city is in state 9, 3 or 2; while
            // visiting only buildings do.
            if (actor.overlapsWith(worldCamera, true) && (!TycoonGameState.isVisiting() || actor instanceof CityBuilding) && this.state != 9 && this.state != 3 && this.state != 2) {
                actor.removeState();
            }
        }

    }

    private void startRumbleRound() {
        // Uncollected collectables are collected first, so none stay on the map during the round.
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
        HudScreen.getInstance().show();
        // In tutorial mode the first target and tutorial step come at once; otherwise a countdown
        // runs first.
        if (this.flagMode6) {
            this.startNormalRound();
        } else {
            this.countdownPhase = 1;
            HudScreen.getInstance().startCountdown();
        }

        Analytics.logEvent(77);
        MapNode anchor = this.getAnchorPoint(54);
        // Camera moves to hotspot row 54 and zooms to 100 over 1000 ms, and the city's villains
        // and random walks stop.
        this.camera.moveToTarget(anchor.pixelX + 64, anchor.pixelY, 1000, 0, 2);
        this.camera.zoomTo(0, 100, 1000, 2);
        EnemyAi.preferTargeting = false;
        UnitBrain.randomEnabled = false;
        this.minigameTarget = null;
    }

    /**
     * Entered when the state 6 tutorial ends: settings are reloaded and a countdown runs with the
     * player at hotspot row 59.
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
        HudScreen.getInstance().startCountdown();
        Analytics.logTimedEvent(17, 2000);
        this.mainActor.setActive(true);
        MapNode anchor = this.getAnchorPoint(59);
        this.mainActor.setPosition(anchor.pixelX + 64, anchor.pixelY);
        this.mainActor.setActive(true);
        this.camera.zoomTo(0, 100, 1000, 2);
    }

    /**
     * Entered when the state 7 tutorial ends: settings reloaded, hint timer started, zoom locked
     * and vertical scroll allowed.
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
     * Entered when the state 8 tutorial ends: phase settings reloaded, rounds shown from 1 and
     * both actors reset.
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
        // Resource 0 is set to the XP needed for the next level.
        Inventory.setItem(0, LevelManager.getXpNeededForNextLevel());
    }

    public static void enableInput() {
        ShopManager.enabled = true;
    }

    private void loadStageSettings() {
        this.elapsed2 = 0;
        // elapsed2 is always 0 here, so the row is the one before the first row whose column 0
        // exceeds 0: starts 0, 60, 120 give row 0; if none exceeds 0, the last row.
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
        // Column 9 is in seconds and becomes milliseconds for the spawn delay's time drop.
        this.maxDuration = GameBalance.getValue(18, 9, row) * 1000;
        this.bonusValue = GameBalance.getValue(18, 10, row);
        this.bonusCount = GameBalance.getValue(18, 11, row);
        // Quarter steps of the range: 20 gives thresholds 0, 5, 10 and 15 for getLevel.
        int range = this.highThreshold - this.lowThreshold;

        for (int i = 0; i < 4; ++i) {
            this.levelThresholds[i] = range * i / 4;
        }

    }

    private void loadBonusSettings() {
        this.elapsed2 = 0;
        int row = -1;

        // Same row rule as loadStageSettings, on table 30.
        for (int i = 0; i < GameBalance.getRowCount(30) && row == -1; ++i) {
            if (this.elapsed2 < GameBalance.getValue(30, 0, i)) {
                row = i - 1;
            }
        }

        if (row == -1) {
            row = GameBalance.getRowCount(30) - 1;
        }

        this.maxTargets = GameBalance.getValue(30, 1, row);
        this.minTime = GameBalance.getValue(30, 9, row) * 1000;
        this.gameTime = GameBalance.getValue(30, 10, row) * 1000;
        this.cureGoal = GameBalance.getValue(30, 4, row);
        this.deltaX = GameBalance.getValue(30, 6, row);
        this.deltaY = GameBalance.getValue(30, 7, row);
        this.mesmerizeDistanceFar = GameBalance.getValue(30, 12, row);
        this.extraTime = GameBalance.getValue(30, 11, row);
        // Thresholds cut the span between the minimum and maximum game time into quarters.
        int range = this.gameTime - this.minTime;

        for (int i = 0; i < 4; ++i) {
            this.levelThresholds[i] = range * i / 4;
        }

    }

    private int totalCounts() {
        int total = 0;

        for (int i = 0; i < this.laneTypes.length; ++i) {
            total += this.counts[i];
        }

        // A negative sum, possible when rounds were lost by a wide margin, counts as 0.
        return total >= 0 ? total : 0;
    }

    private float sumProgress() {
        float progressSum = 0.0F;

        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof CityBuilding) {
                CityBuilding building = (CityBuilding) this.entities.elementAt(i);
                if (building.canBeCollected() && building.category == 0) {
                    // XP per production second of each collectable category 0 building, summed as
                    // a float.
                    progressSum = (float) ((double) progressSum + 1.0D * (double) building.getXpAmount() / (double) building.getProductionTime());
                }
            }
        }

        return progressSum;
    }

    private void deactivateEffects() {
        for (int i = 0; i < this.collectables.size(); ++i) {
            Collectable collectable = (Collectable) this.collectables.elementAt(i);
            // Collects all not yet collected (state2 other than 2) without siblings and with no
            // sound, no task credit.
            if (collectable.state2 != 2) {
                this.collectCollectable(collectable, false, false);
            }
        }

    }

    private Pedestrian spawnAtGrid() {
        // A random cell of kind 1; pickRandomCell's second argument is passed as true.
        int[] cellTypes = new int[]{1};
        MapNode cell = this.grid.pickRandomCell(cellTypes, true);
        return this.spawnAnimation(cell.x, cell.y);
    }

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
        // Worked: used slots {0, 2} with lastSlot 0: pick 0 holds slot 0, which is the last one,
        // so pick + 1 gives slot 2. The slot number is passed as the villain type.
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
        // (a random offset from -20 to 20, plus 120) minutes in milliseconds: about 100 to 140
        // minutes.
        return (Log2.randomInt(-20, 20) + 120) * 60000;
    }

    private static int randomBossTimer() {
        // 30 s while quest progress 0..149 is positive; otherwise (1440 plus a random offset of up
        // to 120) minutes, about 22 to 26 hours.
        return CatalogHolder.questManager.totalProgress(0, 149) > 0 ? 30000 : (Log2.randomInt(-120, 120) + 1440) * 60000;
    }

    private void createPlayer() {
        // The player is a type 29 pedestrian at hotspot row 59, facing 5 with skin 14.
        MapNode anchor = this.getAnchorPoint(59);
        Pedestrian player = this.spawnPedestrian(29, anchor.x, anchor.y);
        player.setFacing(5);
        player.setSkin(14);
        player.setActive(true);
        Analytics.logEvent(88);
        this.mainActor = player;
    }

    public static void loadSpriteTables() {
        // For each of the 36 characters, the three slot items and the tier 2 and 3 reward items
        // are added to the inventory; item 0 means empty and is skipped.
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
        // Resets the starter pack and saver timers and turns autoPlay on.
        StarterPack.resetTimer();
        ProgressSaver.getInstance().reset();
        autoPlay = true;
    }

    public static Actor getCurrentScene() {
        return touchedObject;
    }

    private void updatePanel() {
        // Starts a move of type 1 toward the board's target, unless the profile is busy.
        if (this.board.target != null && !PlayerProfile.getInstance().busy) {
            this.board.startMove(1);
        }

    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isOverlayOpen() {
        // True only when none of the building, level select and age screens is visible.
        return !BuildingScreen.getInstance().isVisible() && !LevelSelectScreen2.getInstance().isVisible() && !CoppaAgeScreen.getInstance().isVisible();
    }

    private void loadPhaseSettings() {
        this.elapsed2 = 0;
        int row = -1;

        // Same row rule as the other loaders, on table 33.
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
            // Integer division gives 0, 0, 1, 2 for i = 0 to 3.
            this.levelThresholds[i] = i * 3 / 4;
        }

        // Adds a random extra from minDelay to maxDelay to the tick interval.
        this.bonusTime += GLUtil.randomRange(this.minDelay, this.maxDelay);
    }

    private void spawnAll() {
        // Spawns spawnCount2 wanderers on random kind-1 tiles, after both counters are reset.
        this.kidCount = this.animCount = 0;

        for (int i = 0; i < this.spawnCount2; ++i) {
            this.spawnAtGrid();
        }

        Analytics.setEventFlag(21, true);
    }

    private void startNormalRound() {
        this.kidCount = this.animCount = 0;
        // First tutorial target at hotspot row 55; the tutorial advances and the camera's zoom and
        // auto scroll are locked.
        this.screenToTile(this.getTile(55, 1), this.getTile(55, 2));
        this.slots[0] = this.spawnAnimation(this.viewX, this.viewY);
        this.advanceTutorial();
        Analytics.setEventFlag(17, true);
        this.autoScroll = false;
        Camera.setCanZoom(false);
    }

    private void placeInitialTargets() {
        this.kidCount = this.animCount = 0;
        // Three targets around hotspot row 55: up-left, on it and left of it.
        this.screenToTile(this.getTile(55, 1), this.getTile(55, 2));
        this.slots[0] = this.spawnAnimation(this.viewX - 1, this.viewY - 1);
        this.slots[1] = this.spawnAnimation(this.viewX, this.viewY);
        this.slots[2] = this.spawnAnimation(this.viewX - 1, this.viewY);
    }

    private void updateRecord() {
        // Unlike updateBestScore, the score is compared as is, without a level multiplier.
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
        // State 6 counts savedDelay down and advances the tutorial when it runs out.
        this.savedDelay = baseDelay;
        LoadingLayer2.pressRetry();
    }

    private void activateTargets() {
        int candidate = 0;
        // Both counters restart, so each call mesmerises up to maxTargets of the nearest idle
        // pedestrians.
        this.activeCount = 0;
        this.curedCount = 0;
        Vector idle = new Vector();
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity().collectIdleBuildings(idle);
        if (!idle.isEmpty()) {
            int[] distances = new int[idle.size()];
            int[] nearest = new int[this.maxTargets];

            for (int i = 0; i < this.maxTargets; ++i) {
                nearest[i] = -1;
            }

            Camera view = this.camera;
            this.screenToTile(view.centerScreenX(0), view.centerScreenY(0));
            MapNode center = this.getCell(this.viewX, this.viewY);

            // keep the indices of the nearest idle pedestrians, sorted by distance
            for (int i = 0; i < idle.size(); ++i) {
                distances[i] = ((Pedestrian) idle.elementAt(i)).getNode().distanceTo(center);
                boolean inserted = false;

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

            // Walks the sorted slots until maxTargets are mesmerised or the idle list is
            // exhausted.
            for (; candidate < idle.size() && this.activeCount < this.maxTargets; ++candidate) {
                if (nearest[candidate] != -1) {
                    ((Pedestrian) idle.elementAt(nearest[candidate])).mesmerize();
                    ++this.activeCount;
                }
            }
        }

        Analytics.setEventFlag(21, true);
    }

    private Pedestrian pickNextTarget() {
        Vector idle = new Vector();
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity().collectIdleBuildings(idle);
        if (!idle.isEmpty()) {
            for (int i = 0; i < idle.size(); ++i) {
                // Round robin: with 4 idle pedestrians and lastIndex 2, the order tried is 3, 0,
                // 1, 2; scripted ones and sprite set 13 are skipped.
                int index = (this.lastIndex + i + 1) % idle.size();
                Pedestrian kid = (Pedestrian) idle.elementAt(index);
                if (!kid.playingScripted && kid.spriteSet != 13) {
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
        // State 7 counts this wait down and then advances the state 7 tutorial.
        this.scarTutorialDone = baseWait;
        MinigameScreen2.getInstance().showHint();
    }
    public int kidCount;
    private int combo;
    private boolean comboActive;
    public boolean includeBosses;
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
    private int activeCount;
    private Pedestrian curingKid;
    private int scarTutorialDone;
    private int pieceWidth;

    private int anchorScreenX;
    private int anchorScreenY;
    private int[][] buildingStates;
    public int jafarMode;
    public int scarTriggerStep;
    public int finishMode;
    public boolean exitEnabled;

    private void advanceJafarTutorial() {
        if (this.flagMode7) {
            ++this.jafarMode;
            Log2.log("MINIGAME ZURG: ", "Jafar Advance tutorial step -> " + this.jafarMode);
            // After step 3 the tutorial closes and the state 7 round starts; earlier steps hide
            // widget 19 and show the tutorial again.
            if (this.jafarMode >= 3) {
                Log2.log("MINIGAME ZURG: ", "Jafar Advance tutorial step over");
                this.flagMode7 = false;
                MinigameScreen2.getInstance().hideTutorial();
                this.startBonusRound();
            } else {
                MinigameScreen2.getInstance().getWidget(19).setVisible(false);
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

    private void advanceScarTutorial() {
        if (this.bonusMode) {
            ++this.scarTriggerStep;
            Log2.log("MINIGAME ZURG: ", "Scar Advance tutorial step -> " + this.scarTriggerStep);
            // After step 3 the state 8 round starts; earlier steps hide widget 17 and show the
            // tutorial again.
            if (this.scarTriggerStep >= 3) {
                Log2.log("MINIGAME ZURG: ", "Scar Advance tutorial step over");
                this.bonusMode = false;
                AnimationController.getInstance().hideTutorial();
                this.startFinalRound();
            } else {
                AnimationController.getInstance().getWidget(17).setVisible(false);
                AnimationController.getInstance().showTutorial();
            }
        }
    }

    private void initNeighbours() {
        this.finishProgress = 0;
        // Three decoys around hotspot row 61: up-right, up-left and down-right.
        this.screenToTile(this.getTile(61, 1), this.getTile(61, 2));
        this.decoyActors[0] = this.spawnAnimation(this.viewX + 1, this.viewY - 1);
        this.decoyActors[1] = this.spawnAnimation(this.viewX - 1, this.viewY - 1);
        this.decoyActors[2] = this.spawnAnimation(this.viewX + 1, this.viewY + 1);
        Analytics.setQuestFlag(21, true);
    }

    private void advanceCrowTutorial() {
        if (this.exitEnabled) {
            ++this.finishMode;
            Log2.log("MINIGAME ZURG: ", "Crow Advance tutorial step -> " + this.finishMode);
            // After step 3 the state 10 tutorial ends; earlier steps hide widget 21 and show the
            // tutorial again.
            if (this.finishMode >= 3) {
                Log2.log("MINIGAME ZURG: ", "Crow Advance tutorial step over");
                this.exitEnabled = false;
                MinigameScreen.getInstance().hideTutorial();
            } else {
                MinigameScreen.getInstance().getWidget(21).setVisible(false);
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

    public static void updateBuildings() {
        Vector vector = new Vector<>();
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity().collectIdleBuildings(vector);
        if (!vector.isEmpty()) {
            // Up to 50 idle pedestrians with a brain start a counter attack.
            for (int i = 0; i < 50 && i < vector.size(); ++i) {
                Pedestrian pedestrian = (Pedestrian)vector.elementAt(i);
                UnitBrain unitBrain = (UnitBrain)pedestrian.brain;
                if (unitBrain != null) {
                    unitBrain.startCounterAttack();
                }
            }
        }
    }

    public static void stepActiveBuildings() {
        Vector vector = new Vector<>();
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity().collectIdleBuildings(vector);
        if (!vector.isEmpty()) {
            // Only the first 5 idle pedestrians are checked; those waiting end their attack.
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
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity().collectIdleBuildings(vector);
        if (!vector.isEmpty()) {
            for (int i = 0; i < vector.size(); ++i) {
                Pedestrian pedestrian = (Pedestrian)vector.elementAt(i);
                // Ready idle pedestrians get a delay of 1.
                if (!pedestrian.isReady()) continue;
                pedestrian.setDelay(1);
            }
        }
    }

    private void buildDecorVbos() {
        int layerId2 = 0;
        Log2.debug("creating bg decorations vbos");
        Image image = SpriteBank.createImage(0, 7);
        int n = this.decorations.size();
        for (int j = 0; j < this.decorLayers.length; ++j) {
            // Each layer's previous baked image is selected before the layer is cleared.
            if (this.decorLayers[j].currentIndex >= 0) {
                image.select(this.decorLayers[j].currentIndex);
            }
            this.decorLayers[j].clear();
        }
        // The camera goes to 0, 0 so baked decorations are drawn at world positions.
        this.camera.setPosition(0, 0);
        for (int k = 0; k < this.decorLayers.length; ++k) {
            // Only repeating layers get baked, and only after the first load.
            if (!this.decorLayers[k].repeat || this.firstLoad) continue;
            int id = image.beginBatch();
            int targetLayer = this.decorLayers[k].priority;
            n = this.decorations.size();
            int i = 0;
            boolean drawn = false;
            // Decorations already on target are baked into the batch and dropped from the list.
            while (i < n) {
                TimedAction decor = (TimedAction)this.decorations.elementAt(i);
                if (decor.index == k && decor.isOnTarget()) {
                    decor.renderWithMode(this.camera, true);
                    this.decorations.removeElementAt(i);
                    --n;
                    drawn = true;
                    continue;
                }
                ++i;
            }
            image.endBatch();
            // The batch becomes the layer's image only when something was drawn into it.
            if (drawn) {
                this.decorLayers[k].setCurrent(id);
            }
        }
        for (int l = 0; l < n; ++l) {
            TimedAction decor2 = (TimedAction)this.decorations.elementAt(l);
            int index = decor2.index;
            // Leftover decorations of a repeating layer move to the layer named by its priority;
            // the others stay in their own layer.
            if (this.decorLayers[index].repeat) {
                this.decorLayers[this.decorLayers[index].priority].add(decor2);
                continue;
            }
            this.decorLayers[index].add(decor2);
        }
        for (; layerId2 < this.decorLayers.length; ++layerId2) {
            // Non-baked, non-empty layers are depth sorted for updateActors' binary search.
            if (this.decorLayers[layerId2].repeat && !this.firstLoad || this.decorLayers[layerId2].isEmpty()) continue;
            CatalogHolder.sort(this.decorLayers[layerId2].items, depthComparator);
        }
    }

    private static boolean inRange(int n, int n2, int n3) {
        // Both ends are included.
        return n >= n2 && n <= n3;
    }

    private static int tileHash(int i, int n, int n2) {
        // Mode 0 is the unit count, 1 the unit limit and any other value the unit type.
        if (n2 == 0) {
            return BuildingTable.getUnitCount(i, n);
        }
        if (n2 == 1) {
            return BuildingTable.getUnitLimit(i, n);
        }
        return BuildingTable.getUnitType(i, n);
    }

    public final int getTile(int n, int n2) {
        // Column 1 is x and column 2 is y of a hotspot row; n must be below 64.
        return this.buildingStates[n][n2];
    }

    // Isometric conversion: a tile is 128 pixels wide and 64 pixels high.
    public final void screenToTile(int x, int y) {
        // Worked: with the grid origin at (0, 0), point (192, 32) gives dx 192 and dy 64, so
        // column floor(128 / 128) = 1 and row floor(256 / 128) = 2.
        float dx = x - this.grid.bounds.x;
        float dy = (y - this.grid.bounds.y) * 2.0f;
        int col = (int)Math.floor((dx - dy) / 128.0f);
        int row = (int)Math.floor((dx + dy) / 128.0f);
        this.viewX = col;
        this.viewY = row;
    }

    public final void tileToScreen(int col, int row) {
        // Addition binds before the shift, so column 1, row 2 gives x (3 << 6) = 192 and y (1 <<
        // 5) = 32, the same point as the worked example above.
        this.cellX = ((col + row << 6) + (int)this.grid.bounds.x);
        this.cellY = ((row - col << 5) + (int)this.grid.bounds.y);
    }

    public final MapNode getCell(int x, int y) {
        // Null for negative coordinates, a missing grid, a missing cell, or coordinates past the
        // grid size.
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
        // Spawns a kind 0 pedestrian of type n at hotspot row 0; n2 is not read.
        this.screenToTile(this.getTile(0, 1), this.getTile(0, 2));
        return this.spawnPedestrian(n, this.viewX, this.viewY);
    }

    public final Pedestrian findObjectAtTile(int n, int n2) {
        // Spawns an enabled kind 2 unit of type n at hotspot row n2.
        this.screenToTile(this.getTile(n2, 1), this.getTile(n2, 2));
        return this.getOrCreatePedestrian(n, this.viewX, this.viewY);
    }

    public final CityBuilding findBuildingById(int pred, int predId) {
        // Returns the first building in list order matching both category and id.
        for (int i = 0; i < this.entities.size(); ++i) {
            Object elementAt = this.entities.elementAt(i);
            if (!(elementAt instanceof CityBuilding)) continue;
            CityBuilding cityBuilding = (CityBuilding)elementAt;
            if (cityBuilding.category != pred || cityBuilding.buildingId != predId) continue;
            return cityBuilding;
        }
        return null;
    }

    public final int getRemainingBuildTime(int kind, int type) {
        // Copies the player may still own: the total allowed for the next level minus those owned
        // now. Allowed 3 with 2 owned gives 1.
        int buildTime = this.getBuildTime(kind, type);
        int sumValues = BuildingTable.sumValues(kind, type, PlayerProfile.getNextLevel());
        return sumValues - buildTime;
    }

    public final int getBuildTime(int kind, int type) {
        if (type == 4) {
            Log2.debug("Stich fountain");
        }
        // Owned is those on the map plus those stored in the shop, when the shop has a slot for
        // it.
        int countUnits = this.countBuildings(kind, type);
        int buildingIndex = ShopManager.findBuildingIndex(kind, type);
        if (buildingIndex >= 0) {
            countUnits += ShopManager.getBuildingCount(buildingIndex);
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
            // Marks the building and applies boost 6 with its boost value negated.
            cityBuilding.applyBoost(6, -cityBuilding.boostValue);
        }
    }

    public final boolean isFinished(int kind, int type) {
        // Only exactly zero counts as finished; owning more than allowed gives a negative value
        // and false.
        return this.getRemainingBuildTime(kind, type) == 0;
    }

    public final Vector collectReady(Vector output) {
        // The output vector is cleared and refilled; only pedestrians reporting isCharacter are
        // added.
        output.removeAllElements();
        for (int i = 0; i < this.entities.size(); ++i) {
            Actor actor = (Actor)this.entities.elementAt(i);
            if (!(actor instanceof Pedestrian)) continue;
            Pedestrian pedestrian = (Pedestrian)actor;
            if (!pedestrian.isCharacter()) continue;
            output.addElement(pedestrian);
        }
        return output;
    }

    public final Vector getBuildingsFiltered(boolean producingOnly, boolean idleOnly) {
        Vector vector = new Vector<>();
        for (int i = 0; i < this.entities.size(); ++i) {
            Object elementAt = this.entities.elementAt(i);
            if (!(elementAt instanceof CityBuilding)) continue;
            CityBuilding cityBuilding = (CityBuilding)elementAt;
            // Only category 0: producingOnly drops socially boosted buildings and idleOnly keeps
            // only those in ProducingState.
            if (cityBuilding.category != 0 || producingOnly && cityBuilding.isSocialBoosted || idleOnly && !(cityBuilding.state instanceof ProducingState)) continue;
            vector.addElement(elementAt);
        }
        return vector;
    }

    public final void placeBuilding(int n, int n2, int n3, int n4, boolean b, boolean b2) {
        // n and n2 are the category and id; n3 and n4 are not read.
        final CityBuilding building = CityBuilding.create(n, n2, this, 0);
        if (!b2) {
            building.isPending = false;
        }
        this.addEntity((Actor)building);
        // The new building becomes the active one with exitRequested set, so exitCity removes it
        // if it is dropped.
        this.activeBuilding = building;
        this.hud.reset();
        this.activeBuilding.setRotation(1);
        this.exitRequested = true;
        this.isBonus = b2;
        this.hasSelection = false;
        // Dragged from the pointer: it follows the finger in TurnState and the city enters state
        // 2. Otherwise it starts at the screen centre on the first free cell, in DragState when it
        // fits, else PanelState, and the city enters state 3.
        if (b) {
            this.setTileOrigin(InputState.getPointerX(), InputState.getPointerY());
            this.focusOn2(building, this.cellX, this.cellY);
            this.activeBuilding.setState(TurnState.getInstance());
            this.anchorScreenX = InputState.originX;
            this.anchorScreenY = InputState.originY;
            this.beginDrag(this.activeBuilding, this.anchorScreenX, this.anchorScreenY);
            this.camera.setMode(1);
            this.setCityState(2);
        } else {
            this.setTileOrigin(GLLib.getScreenWidth() / 2, GLLib.getScreenHeight() / 2);
            this.focusOn2(building, this.cellX, this.cellY);
            final MapNode freeCell = this.grid.findFreeCell(building.getTileColumn(), building.getTileRow(), building.getWidthTiles(), building.getHeightTiles(), building.getBasePadding());
            if (freeCell != null) {
                building.setPosition(freeCell.pixelX, freeCell.pixelY);
            }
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
        // A collectable with a target becomes the pending one, replacing any earlier one.
        this.collectables.addElement(item);
        if (item.hasTarget()) {
            this.pendingCollectable = item;
        }
    }

    public final void collectCollectable(Collectable collectable, boolean collectGroup, boolean sound) {
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        if (isOverlayOpen()) {
            Analytics.trackAction(38);
            if (collectable.hasTarget()) {
                Analytics.trackAction(100);
            }
        }
        Position position;
        // Mode 3 flies to the source building's centre, mode 2 to the target pedestrian, others to
        // a HUD button chosen by the collectable's id.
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
                    hudPosition = GameMenuScreen.getInstance().getButton(13).bounds;
                    break;
                }
                case -6: {
                    hudPosition = GameMenuScreen.getInstance().getWidget(9).bounds;
                    break;
                }
                case -5: {
                    hudPosition = GameMenuScreen.getInstance().getButton(12).bounds;
                    break;
                }
                case -2: {
                    hudPosition = GameMenuScreen.getInstance().getWidget(5).bounds;
                    break;
                }
                case -1: {
                    hudPosition = GameMenuScreen.getInstance().getWidget(15).bounds;
                    break;
                }
                default: {
                    if (collectable.mode == 0) {
                        hudPosition = QuickHud.getInstance().getButton(16).bounds;
                        break;
                    }
                    if (collectable.mode == 4) {
                        hudPosition = GameMenuScreen.getInstance().getButton(13).bounds;
                        break;
                    }
                    hudPosition = QuickHud.getInstance().getButton(11).bounds;
                    break;
                }
            }
            // HUD button bounds are screen coordinates, turned into world coordinates through the
            // city state camera.
            position = new Position(com.solsatra.android.GAND.balance.CityManager.getCityState().screenToWorldX((int)hudPosition.x), com.solsatra.android.GAND.balance.CityManager.getCityState().screenToWorldY((int)hudPosition.y), 0.0f);
            Tweener.tween(collectable.position, position, 1, 500.0f, 0.0f, collectable);
            Tweener.tween(collectable.speed, FloatTweenValue.of(0, 25.0f), 0, 1000.0f, 0.0f, null);
        }
        // A flying effect (map object 17) is attached to the collectable.
        MapObject.create(17, 1, collectable.container, collectable.getScreenX(), collectable.getScreenY(), true).attachCollectable(collectable);
        collectable.posX = (int)position.x;
        collectable.posY = (int)position.y;
        collectable.angle = 0.0f;
        collectable.active = sound;
        if (collectable.container != null) {
            final ConnectedState connectedState = collectable.container.board;
            // The board forgets its target if it was this collectable.
            if (connectedState.target == collectable) {
                connectedState.reset();
            }
        }
        // Marked collected before the sibling pass, so the collectable itself is skipped in that
        // loop.
        collectable.state2 = 2;
        // Siblings share groupId and are collected with collectGroup false, so the recursion goes
        // only one level deep.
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
        // Task 5 is credited only with sound on and a non-negative id.
        if (sound && collectable.collectableId >= 0) {
            TaskTracker.get().advanceOne(5);
        }
    }

    @Override
    public final void load(final DataInputStream dataInputStream) throws IOException {
        this.readCity(dataInputStream, RmsManager.rmsVersion);
    }

    @Override
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        BaseState savedState;
        Position position;
        // A building being moved (not new, not in state 1) is put back at its saved position for
        // the save, so the file holds its old spot.
        if (this.activeBuilding != null && !this.exitRequested && this.state != 1) {
            position = new Position(this.activeBuilding.position);
            savedState = this.activeBuilding.state;
            this.activeBuilding.saveCurrentPosition();
            this.activeBuilding.setRotation(0);
            this.relocateBuilding(this.activeBuilding);
            this.activeBuilding.saveState();
            this.placeBuildingAtCursor(this.activeBuilding);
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
        dataOutputStream.writeByte(this.menuSelectedIndex);
        dataOutputStream.writeByte(this.minY);
        dataOutputStream.writeByte(this.maxY);
        dataOutputStream.writeShort(this.villainTrigger);
        dataOutputStream.writeInt(this.pendingDelay);
        dataOutputStream.writeInt(this.nextSpawnDelay);
        for (int i = 0; i < CityManager.flagCount; ++i) {
            dataOutputStream.writeBoolean(this.minigameUsed[i]);
        }
        dataOutputStream.writeInt(this.lastSlot);
        // -1 when there is no target.
        dataOutputStream.writeInt(this.entities.indexOf(this.minigameTarget));
        dataOutputStream.writeInt(this.currentMinigame);
        dataOutputStream.writeBoolean(this.flagMode6);
        dataOutputStream.writeBoolean(this.flagMode7);
        dataOutputStream.writeBoolean(this.bonusMode);
        dataOutputStream.writeBoolean(this.allowCommand);
        dataOutputStream.writeBoolean(this.pendingSave);
        dataOutputStream.writeBoolean(this.pendingExit);
        dataOutputStream.writeInt(this.bestCount);
        dataOutputStream.writeInt(this.entities.size());
        for (int n = 0; n < this.entities.size(); ++n) {
            final Actor actor = (Actor)this.entities.elementAt(n);
            // Written as null: the new active building or pending pedestrian, stored buildings,
            // and during a minigame locked pedestrians, the minigame types 29, 24 and 28 and
            // jafarBuilding. Map objects are written only when fixed with a negative variant.
            if (actor != this.activeBuilding && actor != this.pendingPedestrian || !this.exitRequested) {
                if (actor instanceof CityBuilding && actor.state == BuildingStateStoring.getInstance()) {
                    Serializer.write((Persistable)null, dataOutputStream);
                }
                else if (this.isInSpecialState() && actor instanceof Pedestrian) {
                    final Pedestrian pedestrian = (Pedestrian)actor;
                    if (pedestrian.isLocked()) {
                        Serializer.write((Persistable)null, dataOutputStream);
                    }
                    else if (pedestrian.characterType != 29 && pedestrian.characterType != 24 && pedestrian.characterType != 28) {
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
        // -1 when there is no pending collectable.
        dataOutputStream.writeInt(this.collectables.indexOf(this.pendingCollectable));
        // Camera position is rounded here and decoded in readCity.
        dataOutputStream.writeInt((int)Log2.roundValue(this.camera.getViewX()));
        dataOutputStream.writeInt((int)Log2.roundValue(this.camera.getViewY()));
        dataOutputStream.writeInt(this.camera.zoomPercent);
        if (PopupDialog.getInstance().active) {
            dataOutputStream.writeInt(PopupDialog.getInstance().selectedGroup);
        }
        else {
            dataOutputStream.writeInt(-1);
        }
        final TutorialScreen instance = TutorialScreen.getInstance();
        // Tutorial step 26 is written as -1, as if no tutorial were active.
        if ((instance.active && instance.step != 26) ? true : false) {
            dataOutputStream.writeInt(TutorialScreen.getInstance().step);
        }
        else {
            dataOutputStream.writeInt(-1);
        }
        Log2.saveComponent(dataOutputStream, QuickHud.getInstance());
        // The moved building is put back where it was being dragged, with its state restored.
        if (this.activeBuilding != null && !this.exitRequested) {
            if (this.state != 1) {
                this.activeBuilding.restoreState();
                this.activeBuilding.restoreCurrentPosition();
                this.relocateBuilding(this.activeBuilding);
                this.activeBuilding.position.set(position);
                this.activeBuilding.setState(savedState);
            }
        }
        // Only the current city writes the achievements block, after a true flag.
        if (this == com.solsatra.android.GAND.balance.CityManager.getCurrentCity()) {
            dataOutputStream.writeBoolean(true);
            Log2.saveComponent(dataOutputStream, TaskTracker.get());
        }
        else {
            dataOutputStream.writeBoolean(false);
        }
        // Local time then server time; readCity drops the first and uses the second.
        dataOutputStream.writeLong(GLLib.getCurrentTime());
        dataOutputStream.writeLong(GLLib.getServerTime());
        dataOutputStream.writeBoolean(CityManager.autoPlay);
    }

    public final void ensureBuildings(boolean keepCamera, final int... types) {
        // Type 27 goes to hotspot row 4, 18 to 49, 33 to 4 and 31 to 55; a type already present is
        // not added again.
        final int[] array = { 27, 18, 33, 31 };
        final int[] array2 = { 4, 49, 4, 55 };
        for (final int type : types) {
            for (int n4 = 0; n4 < 4; ++n4) {
                if (type == array[n4] && this.findBuildingByType(type) == null) {
                    this.addBuildingOfType(type, array2[n4]);
                }
            }
        }
        if (!keepCamera) {
            // Unless told to keep it, the camera moves to hotspot row 0 in 500 ms.
            final int tile = this.getTile(0, 1);
            final int tile2 = this.getTile(0, 2);
            this.camera.moveToTarget(tile, tile2, 500, -1, 0);
        }
    }

    public final boolean detachQueued(final MapObject mapObject) {
        // The object's sprite is stopped before removal.
        mapObject.sprite3.stop();
        return this.removeEntity(mapObject);
    }


    /**
     * State 8 animation frames 19 to 23 from a percent: 65% gives 65 * 5 / 100 = 3, frame 22; 100%
     * gives 5, clamped to 4, frame 23.
     */
    public static int frameIndexBase = 19;
    private static int frameIndexRange = 5;

    /**
     * True while the screen stack is idle and the city is not in menu mode; set each frame and
     * used to lock or unlock the camera.
     */
    private boolean soundPlaying;

    public final void update() {
        
        soundPlaying = ScreenManager.isStackIdle() && !inMenuMode;
        
        if (soundPlaying) {
            Camera.setLocked(false);
        } else {
            Camera.setLocked(true);
            
            // The then-branch is empty: with quest 604 or 3 unlocked and no building busy nothing
            // happens; otherwise a pick in state 1 is dropped and a drag or placement in state 2
            // or 3 ends through exitCity unless the profile cancels by itself or canMove is false.
            if ((!CatalogHolder.questManager.findById(604).locked && !isBuildingBusy())
                    || (!CatalogHolder.questManager.findById(3).locked && !isBuildingBusy())) {
            } else {
                if (state == 1) {
                    hud.deactivate();
                    activeBuilding = null;
                    setCityState(0);
                } else if ((state == 2 || state == 3)
                        && !PlayerProfile.getProfile().autoCancel
                        && canMove) {
                    exitCity(false);
                }
            }
        }
        
        // While in menu mode the frame time is banked and played back to FrameTimer once menu mode
        // ends.
        if (inMenuMode) {
            pendingTimeMs = TimeUtil.wrap(TimeUtil.unwrap(pendingTimeMs) + FrameTimer.getDeltaMs());
        } else {
            if (TimeUtil.unwrap(pendingTimeMs) > 0L) {
                FrameTimer.addTime(TimeUtil.unwrap(pendingTimeMs));
                pendingTimeMs = TimeUtil.wrap(0L);
            }

            // With quest 604 unlocked and layer 120 up, the state machine is skipped this frame;
            // city events, actors and timers below still run.
            if (!CatalogHolder.questManager.findById(604).locked && ScreenManager.getLayer(120).active) {
            } else {
                switch (state) {
                    case 0:
                        handleTouch();
                        break;
                    case 1:
                        // A new item in the profile drops the pick.
                        if (PlayerProfile.getProfile().hasNewItem) {
                            cancelBuilding();
                        }

                        if (PlayerProfile.getProfile().autoCancel && activeBuilding != null && activeBuilding.buildingId != 6) {
                            cancelBuilding();
                            break;
                        }

                        // The wheel was cancelled after it started: the building is activated as a
                        // tap and the city returns to state 0.
                        if (buildTimer > 0 && TimeWheel.isCancelled) {
                            TimeWheel.isCancelled = false;
                            finishBuilding();
                            setCityState(0);
                            break;
                        }
                        
                        // Still holding before the wheel finished: a camera move past the scaled
                        // shake limit turns the touch into a scroll (state 4), and a release
                        // before 500 ms is a tap.
                        if (buildTimer < 500 || !hud.sprite.isDone()) {
                            if (camera.isMoving() && camera.shakeTimer > Log2.scaleDuration(25)) {
                                cancelBuilding();
                                setCityState(4);
                                break;
                            }

                            if (InputState.isReleased() && buildTimer < 500) {
                                finishBuilding();
                                setCityState(0);
                                break;
                            }

                            // Hold time grows only for a busy building that is not visitable.
                            if (buildTimer < 500 && activeBuilding != null && !activeBuilding.isVisitableBuilding() && isBuildingBusy()) {
                                buildTimer += FrameTimer.getTickCount();

                                if (buildTimer >= 500) {
                                    hud.active = true;
                                    hud.sprite.playSequence(0, 1, -1);
                                }
                            }
                            break;
                        }

                        // A building with occupants cannot be moved; a popup explains and the pick
                        // is dropped.
                        if (activeBuilding.occupants.size() > 0) {
                            Analytics.logEvent(33);
                            showConfirmPopup(141, 32904);
                            cancelBuilding();
                            setCityState(0);
                            break;
                        }
                        CityBuilding current = activeBuilding;
                        int currentType = current.category;
                        int currentZone = current.buildingId;
                        CityManager cityManager = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                        com.solsatra.android.GAND.quest.QuestManager quests = CatalogHolder.questManager;
                        Vector list = new Vector();
                        cityManager.collectReady(list);

                        boolean belongsToActive = false;

                        // A character linked by a quest to a category 0 building with this id also
                        // blocks the move.
                        if (!list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                Pedestrian actor = (Pedestrian) list.elementAt(i);
                                int actorType = actor.characterType;
                                com.solsatra.android.GAND.quest.BuildingData def = quests.findByTypeOrMask(actorType);

                                if (def != null) {
                                    CityBuilding building = def.getBuilding();
                                    if (building != null) {
                                        int type = building.category;
                                        int zone = building.buildingId;

                                        if (type == 0 && currentType == 0 && zone == currentZone) {
                                            belongsToActive = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (belongsToActive || (Bonuses.isActive() && Bonuses.getCurrentId() == activeBuilding.buildingId)) {
                            Analytics.logEvent(33);
                            showConfirmPopup(32905, 32904);
                            cancelBuilding();
                            setCityState(0);
                            break;
                        }
                        // Visitable or no longer busy: the hold restarts instead of lifting.
                        if (activeBuilding.isVisitableBuilding() || !isBuildingBusy()) {
                            buildTimer = 0;
                            break;
                        }

                        if (!PlayerProfile.getProfile().tapToCancel) {
                            board.attached = false;
                        }

                        hud.deactivate();
                        // Lifting: state and position are saved for a cancel, and the footprint is
                        // freed so the building can overlap its old tiles while dragged.
                        activeBuilding.saveState();
                        activeBuilding.saveCurrentPosition();
                        activeBuilding.setRotation(1);
                        relocateBuilding(activeBuilding);

                        // A city hall under a level boost shows message 192 but still enters state
                        // 2 without TurnState.
                        if (activeBuilding.isCityHall() && LevelManager.isBoosted()) {
                            Analytics.logEvent(33);
                            String noBoost = StringTable.getString(192);
                            ScreenManager.showMessage(noBoost);
                        } else {

                            Analytics.logEvent(92);
                            activeBuilding.setState(TurnState.getInstance());
                            refreshPositions();

                            anchorScreenX = InputState.getTouchX();
                            anchorScreenY = InputState.getTouchY();

                            refreshBuilding(activeBuilding);
                            camera.setMode(1);
                        }
                        exitRequested = false;
                        isBonus = false;

                        setCityState(2);

                        break;

                    case 2:
                        if (InputState.isDrag()
                                && !ScreenManager.getLayer(79).isVisible()
                                && !ScreenManager.isTopLayerModal()) {
                            int touchX = InputState.getTouchX();
                            int touchY = InputState.getTouchY();

                            // On the first drag frame the touch equals the anchor: inside the
                            // building the grab point is reset to the touched tile, outside the
                            // building jumps under the finger.
                            if (touchX == anchorScreenX && touchY == anchorScreenY) {

                                refreshTouch();
                                
                                int tileX = viewX;
                                int tileY = viewY;

                                screenToTile(activeBuilding.getX(), activeBuilding.getY());

                                boolean insideBuilding = isInsideRect(tileX, tileY,
                                        viewX, viewY,
                                        activeBuilding.getWidthTiles(), activeBuilding.getHeightTiles());

                                if (insideBuilding) {
                                    refreshTouch();
                                    
                                    focusOn(activeBuilding,viewX,viewY);
                                } else {
                                    moveSelected(touchX, touchY);
                                }
                            } else if (touchX >= 0 && touchY >= 0) {
                                moveSelected(touchX, touchY);
                            }
                            refreshBuilding(activeBuilding);
                        }
                        
                        // On release, a building with occupants is placed back; otherwise
                        // DragState when it fits, else PanelState, and the city waits for
                        // confirmation in state 3.
                        if (InputState.isReleased() && !ScreenManager.getLayer(79).isVisible() && Button2.getPressedButton() == null) {
                            
                            if (!isBuildingBusy()) {
                                break;
                            }

                            if (activeBuilding.occupants.size() > 0) {
                                String occupantMsg = StringTable.getString(141);
                                ScreenManager.showMessage(occupantMsg);
                                hud.deactivate();
                                finishPlacement();
                                break;
                            } else if (canPlace(activeBuilding)) {
                                if (!(activeBuilding.state instanceof DragState)) {
                                    activeBuilding.setState(DragState.getInstance());
                                }
                            } else {
                                if (!(activeBuilding.state instanceof PanelState)) {
                                    activeBuilding.setState(PanelState.getInstance());
                                }
                            }
                            camera.setMode(0);
                            setCityState(3);
                        }
                        
                        break;

                    case 3:
                        // A tap inside the building in state 3 lifts it again with the tapped tile
                        // as grab point.
                        if (isBuildingBusy() && InputState.isTapped()) {
                            
                            int touchX = InputState.getTouchX();
                            int touchY = InputState.getTouchY();

                            Camera cam = camera;

                            int screenScrollX = cam.worldToScreenX(touchX);
                            int screenScrollY = cam.worldToScreenY(touchY);

                            screenToTile(screenScrollX, screenScrollY);
                            
                            int buildingTileX = viewX;
                            int buildingTileY = viewY;

                            screenToTile(activeBuilding.getX(), activeBuilding.getY());

                            int tileX = viewX;
                            int tileY = viewY;

                            boolean insideBuilding = isInsideRect(buildingTileX, buildingTileY,
                                    tileX, tileY,
                                    activeBuilding.getWidthTiles(),
                                    activeBuilding.getHeightTiles());

                            if (insideBuilding) {
                                activeBuilding.setState(TurnState.getInstance());
                                grabOffsetX = buildingTileX - tileX;
                                grabOffsetY = buildingTileY - tileY;
                                anchorScreenX = touchX;
                                anchorScreenY = touchY;

                                refreshBuilding(activeBuilding);

                                camera.setMode(1);
                                setCityState(2);
                            }
                        }
                        break;

                    case 4:
                        // Scroll state: ends on release, tap or blocking layer; a tap is still
                        // handled as a touch.
                        if (InputState.isReleased() || InputState.isTapped() || ScreenManager.hasBlockingLayer()) {
                            setCityState(0);
                        }
                        
                        if (InputState.isTapped()) {
                            handleTouch();
                        }
                        break;
                    case 6:
                        // Countdown phase: when the start widget stops animating, the round spawns
                        // all its wanderers.
                        if (countdownPhase == 1) {
                            countdownTimer = Log2.decrease(countdownTimer, FrameTimer.getDelta());

                            Log2.log("COUNTDOWN " + countdownTimer);

                            if (!HudScreen.getInstance().getWidget(18).isAnimating()) {
                                countdownPhase = 2;
                                HudScreen.getInstance().getWidget(18).setVisible(false);
                                spawnAll();
                            }
                            break;
                        }

                        // A win is checked before a loss; either one waits 1500 ms on minigameTimer
                        // before leaving the minigame.
                        if (kidCount >= capacity) {
                            minigameTimer += FrameTimer.getStepMs();
                            if (minigameTimer >= 1500) {
                                exitJafarMinigame(true);
                            }
                            break;
                        }
                        // Loss when uncaught wanderers reach highThreshold.
                        if (animCount - kidCount >= highThreshold) {
                            minigameTimer += FrameTimer.getStepMs();
                            if (minigameTimer >= 1500) {
                                exitJafarMinigame(false);
                            }
                            break;
                        }

                        if (!frozen) {
                            if (savedDelay > 0) {
                                savedDelay = Log2.decrease(savedDelay, FrameTimer.getDelta());
                                if (savedDelay <= 0) {
                                    savedDelay = 0;
                                    advanceTutorial();
                                }

                            }
                            elapsed = Log2.increase(elapsed, FrameTimer.getDelta());

                            nextSpawnTimer = Log2.decrease(nextSpawnTimer, FrameTimer.getDelta());
                            if (nextSpawnTimer <= 0) {
                                // Delay worked: spawnDelayMax 3000, burstDelay 1500, maxDuration
                                // 60000, elapsed 30000 give a drop of 750 and a next delay of
                                // 2250; a few uncaught gives spawnDelay, many gives burstCount.
                                int threshold = spawnDelayMax;
                                int totalKids = animCount;
                                int score = kidCount;
                                int remaining = totalKids - score;
                                if (remaining <= bonusValue) {
                                    threshold = spawnDelay;
                                } else if (remaining >= bonusCount) {
                                    threshold = burstCount;
                                }

                                // The delay shrinks as the round goes on, down to a fixed minimum.
                                int clampedTime = elapsed;
                                if (clampedTime > maxDuration) {
                                    clampedTime = maxDuration;
                                }
                                int drop = clampedTime * burstDelay / maxDuration;
                                nextSpawnTimer = threshold - drop;

                                // During the tutorial the timer still resets but no wanderer
                                // spawns.
                                if (!flagMode6) {
                                    Log2.logTag("MINIGAME ZURG: ", "Spawning Zurg! Next at: " + nextSpawnTimer);
                                    spawnAtGrid();
                                }

                            } else {
                                if (!ScreenManager.hasBlockingLayer() && !camera.isBusy()) {
                                    boolean justPressed = InputState.isHeld();
                                    boolean justTapped = InputState.isTapped();
                                    if (justPressed || justTapped) {
                                        refreshTouch();
                                        Pedestrian hoverTarget = findSelectableCitizen();

                                        Collectable foundItem = findOverlayAtTouch();
                                        if (foundItem != null) {
                                            foundItem.collect();
                                        } else {

                                            // The player actor itself is never a target.
                                            if (hoverTarget != null && hoverTarget.isUsable() && mainActor != hoverTarget) {

                                                if (justPressed) {

                                                    if (hoverTarget.canBeZapped()) {

                                                        // During the tutorial's first step no zap starts.
                                                        if (!flagMode6 || tutorialStep != 0) {
                                                            if (Log2.randomInt(0, 1) == 0) {
                                                                Analytics.logEventWith(53, 100, 0);
                                                            } else {
                                                                Analytics.logEvent(111);
                                                            }

                                                            hoverTarget.startZap();
                                                            MapObject.create(15, 1, this, hoverTarget.position.x, hoverTarget.position.y - 120.0F, true);
                                                        }

                                                    } else {
                                                        Log2.log("Redios! Zapped? " + (hoverTarget.state == 11) + ", state: " + hoverTarget.state);
                                                        // A target that cannot be zapped and is not already
                                                        // in state 11 plays a reaction, gets overlay 28,
                                                        // moves to state 10 and sends tutorial trigger 0
                                                        // once.
                                                        if (!(hoverTarget.state == 11)) {
                                                            Analytics.logEventWith(54, 100, 0);

                                                            hoverTarget.sprite.play(hoverTarget.getFrame(7), -1);
                                                            hoverTarget.overlayEffect = new AnimationPlayer(SpriteBank.getSprite(0, 8), 0, 0);
                                                            hoverTarget.overlayEffect.play(28, -1);

                                                            if (hoverTarget.state != 10) {
                                                                hoverTarget.setStateId(10);
                                                                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().setTutorialFlag(0);
                                                            }

                                                            MapObject.create(15, 1, this, hoverTarget.position.x, hoverTarget.position.y - Log2.scaleDistance(120), true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // In tutorial mode the camera stays locked after input.
                                    Camera.setLocked(flagMode6);
                                }
                            }
                        }
                        break;

                    case 7:
                        // Tutorial wait: when it runs out, the state 7 tutorial advances.
                        if (scarTutorialDone > 0) {
                            scarTutorialDone = Log2.decrease(scarTutorialDone, FrameTimer.getDelta());
                            if (scarTutorialDone <= 0) {
                                scarTutorialDone = 0;
                                advanceJafarTutorial();
                            }
                            break;
                        }
                        if (countdownPhase == 1) {
                            countdownTimer = Log2.decrease(countdownTimer, FrameTimer.getDelta());

                            Log2.log("COUNTDOWN " + countdownTimer);

                            // Countdown phase: when widget 10 stops animating, the nearest idle
                            // pedestrians are mesmerised.
                            if (!MinigameScreen2.getInstance().getWidget(10).isAnimating()) {
                                countdownPhase = 2;
                                MinigameScreen2.getInstance().getWidget(10).setVisible(false);
                                activateTargets();
                            }
                            break;
                        }

                        // Win and loss both move the camera to hotspot row 54 once and exit after
                        // 1500 ms.
                        if (curedCount >= cureGoal) {
                            if (!endTriggered) {
                                endTriggered = true;

                                mainActor.setAnimation(8, 1);
                                mainActor.setHighlighted(true);

                                MapNode anchor = getAnchorPoint(54);

                                camera.moveToTarget(anchor.pixelX + 64, anchor.pixelY, 1000, 0, 2);
                                camera.zoomTo(0, 100, 1000, 2);
                            }
                            Log2.logTag("Redios!", "Cured everyone! " + curedCount + " >= " + cureGoal);

                            minigameTimer += FrameTimer.getStepMs();
                            if (minigameTimer >= 1500) {
                                exitZurgMinigame(true);
                            }
                            break;
                        }

                        if (elapsed >= gameTime) {
                            elapsed = gameTime;
                            if (!endTriggered) {
                                endTriggered = true;

                                mainActor.setAnimation(8, 1);
                                mainActor.setHighlighted(true);

                                MapNode anchor = getAnchorPoint(54);

                                camera.moveToTarget(anchor.pixelX + 64, anchor.pixelY, 1000, 0, 2);
                                camera.zoomTo(0, 100, 1000, 2);
                            }
                            Log2.logTag("Redios!", "Too much time! " + elapsed + " >= " + gameTime);

                            minigameTimer += FrameTimer.getStepMs();
                            if (minigameTimer >= 1500) {
                                exitZurgMinigame(false);
                            }
                            break;
                        }

                        if (!frozen) {

                            Pedestrian actor = mainActor;
                            int clueId = -1;
                            int actorType = actor.characterType;
                            int subType = actor.state;
                            // Analytics clue 84 or 85 for the player's animation state 8 or 44 in
                            // state 6.
                            if (actorType == 24 && subType == 6) {
                                int variant = actor.animState;

                                if (variant == 8) {
                                    clueId = 84;
                                } else if (variant == 44) {
                                    clueId = 85;
                                }
                            }
                            if (clueId != -1) {
                                Analytics.logEvent(clueId);
                            }

                            // In tutorial mode the clock and spawns stand still.
                            if (!flagMode7) {
                                elapsed = Log2.increase(elapsed, FrameTimer.getDelta());
                            }

                            if (!flagMode7) {
                                nextSpawnTimer = Log2.decrease(nextSpawnTimer, FrameTimer.getDelta());
                                if (nextSpawnTimer <= 0) {

                                    // Delay is interpolated between the two bounds by the number of kids left.
                                    int totalKids = deltaY;
                                    int score = curedCount;
                                    int difficulty = totalKids - score;

                                    if (difficulty <= extraTime) {
                                        nextSpawnTimer = minSpawnDelay;
                                    } else if (difficulty >= mesmerizeDistanceFar) {
                                        nextSpawnTimer = deltaX;
                                    } else {

                                        int idealDistance = mesmerizeDistanceFar - extraTime;

                                        // Equal bounds would divide by zero, so the upper delay is
                                        // used.
                                        if (idealDistance == 0) {
                                            nextSpawnTimer = deltaX;
                                        } else {
                                            int rangeDelay = (deltaX - minSpawnDelay) * (difficulty - extraTime) / idealDistance;
                                            nextSpawnTimer = rangeDelay + minSpawnDelay;
                                        }
                                    }
                                    Log2.logTag("MINIGAME JAFAR: ", "Mesmerize kid! Next at: " + nextSpawnTimer);

                                    activateTargets();
                                    break;
                                }
                            }
                            if (ScreenManager.hasBlockingLayer() || camera.isBusy()) {
                                break;
                            }

                            // During the first two tutorial steps the pedestal target is held at
                            // hotspot row 56.
                            if (flagMode7 && (jafarMode == 0 || jafarMode == 1) && jafarBuilding != null) {
                                MapNode anchor = getAnchorPoint(56);

                                jafarBuilding.setPosition(anchor.pixelX + 64, anchor.pixelY);
                            }

                            boolean justPressed = InputState.isHeld();
                            boolean justTapped = InputState.isTapped();
                            boolean justMoved = InputState.isDrag();

                            // On tutorial step 0 all input is ignored.
                            if (flagMode7 && jafarMode == 0) {
                                justTapped = justPressed = justMoved = false;
                            }

                            // Letting go stops the cure in progress and resets its progress.
                            if (!justPressed && !justTapped && !justMoved) {
                                if (curingKid != null) {
                                    Analytics.logEventStop(86);
                                    Camera.setLocked(false);
                                    curingKid.releaseCure();
                                    cureProgress = 0;
                                    curingKid = null;

                                    break;
                                } else {
                                    Camera.setLocked(false);
                                }
                                break;
                            }

                            refreshTouch();
                            int curTouchX = viewX;
                            int curTouchY = viewY;

                            Pedestrian foundKid = findCitizenWithFlag();
                            Collectable foundItem = findOverlayAtTouch();

                            if (foundItem != null) {
                                foundItem.collect();
                            } else if (foundKid != null && foundKid.isSelectable()) {

                                if (justTapped || justMoved) {

                                    Log2.logTag("INPUT: ", "Pressed Pedestrian!");

                                    // Only mesmerised (scripted) kids can be cured; switching kids
                                    // restarts the count.
                                    if (foundKid.playingScripted) {
                                        if (foundKid != curingKid && curingKid != null) {
                                            Log2.logTag("INPUT: ", "Different Kid!");

                                            cureProgress = 0;

                                            curingKid.releaseCure();
                                        }

                                        Camera.unlockTemporarily(false, 300);
                                        Log2.logTag("INPUT: ", "Mesmerized!");

                                        foundKid.applyCure();

                                        Log2.logTag("Redios!", "Curing kid: " + foundKid);

                                        cureProgress = Log2.increase(cureProgress, FrameTimer.getDelta());

                                        // 800 ms of holding cures the kid and sends Scar trigger
                                        // 1.
                                        if (cureProgress >= 800) {

                                            cureProgress = 800;
                                            Log2.logTag("INPUT: ", "Cured!");

                                            foundKid.setCured(true);

                                            onScarTutorialTrigger(1);

                                            curedCount++;
                                            curingKid = null;
                                            cureProgress = 0;
                                        } else {
                                            Log2.logTag("INPUT: ", "Curing!");
                                            if (curingKid != foundKid) {
                                                Analytics.logEvent(86);
                                            }
                                            curingKid = foundKid;
                                        }
                                        foundKid.getX();
                                        foundKid.getY();
                                    }
                                }
                            } else if (foundKid == null && curingKid != null) {
                                // Off the kid, the cure goes on only while the touch stays on the
                                // same tile as last frame.
                                if (curTouchX != lastTouchX || curTouchY != lastTouchY) {
                                    curingKid.releaseCure();
                                    curingKid = null;
                                    cureProgress = 0;
                                } else {
                                    Log2.logTag("INPUT: ", "Curing OffPos! " + curingKid);
                                    cureProgress = Log2.increase(cureProgress, FrameTimer.getDelta());

                                    curingKid.applyCure();

                                    if (cureProgress >= 800) {
                                        Log2.logTag("INPUT: ", "Cured!");
                                        curingKid.setCured(true);

                                        onScarTutorialTrigger(1);

                                        curedCount++;
                                        curingKid = null;
                                        cureProgress = 0;
                                    }
                                }
                            }

                            lastTouchX = curTouchX;
                            lastTouchY = curTouchY;
                        }
                        break;

                    case 8:
                        // Intro: when the effect timer runs out, the intro effect is replaced by
                        // map object 28 and the round panels appear; in tutorial mode the tutorial
                        // starts instead of the countdown.
                        if (effectTimer > 0) {
                            effectTimer -= FrameTimer.getTickCount();

                            if (effectTimer <= 0) {
                                effectTimer = 0;
                                effectSprite.releaseSprite();
                                removeEntity(effectSprite);
                                effectSprite = MapObject.create(28, -1, this, getTile(54, 1), getTile(54, 2), true);
                                effectSprite.lastIndex = Actor.defaultCounter;
                                AnimationController panels = AnimationController.getInstance();

                                ScreenManager.dialogShown = true;

                                panels.setPanelsVisible(true);

                                panels.getGroup(8).setVisible(true);

                                boolean bonus = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().bonusMode;
                                panels.getWidget(19).setVisible(bonus);
                                panels.getLabel(21).setVisible(bonus);
                                panels.getWidget(16).setVisible(bonus);
                                panels.getButton(0).setEnabled(!bonus);
                                panels.getPanel(15).setVisible(bonus);

                                AnimationController.getInstance().animatePanels(false);

                                AnimationController.getInstance().setDisplayValue(level + 1);

                                if (bonusMode) {
                                    startTutorialCrow();
                                    countdownPhase = 0;

                                    AnimationController.getInstance().setHintEnabled(false);

                                    Analytics.setFlag(17, true);
                                    break;
                                }
                                Analytics.setFlag(21, true);

                                countdownPhase = 1;
                                AnimationController.getInstance().startRound();
                                AnimationController.getInstance().setHintEnabled(false);
                            }
                            break;
                        }
                        // Tutorial wait: when it runs out, the tutorial's first step shows again.
                        if (lockTimer > 0) {
                            lockTimer = Log2.decrease(lockTimer, FrameTimer.getDelta());
                            if (lockTimer <= 0) {
                                lockTimer = 0;
                                startTutorialCrow();
                            }
                            break;
                        }
                        
                        if (!bonusMode) {
                            
                            if (countdownPhase == 1) {
                                countdownTimer = Log2.decrease(countdownTimer, FrameTimer.getDelta());

                                Log2.log("COUNTDOWN " + countdownTimer);

                                if (!AnimationController.getInstance().getWidget(7).isAnimating()) {
                                    countdownPhase = 2;

                                    AnimationController panels = AnimationController.getInstance();

                                    panels.getWidget(7).setVisible(false);
                                    panels.getButton(0).setEnabled(true);

                                    AnimationController.getInstance().setHintEnabled(true);
                                    Camera.setLocked(true);

                                    AnimationController panelsAgain = AnimationController.getInstance();
                                    Tweener.tween(panelsAgain.getLabel(13).bounds, panelsAgain.panelHiddenPos, 3, 1000.0F, 0.0F, null);
                                    Tweener.tween(panelsAgain.getWidget(5).bounds, panelsAgain.bannerHiddenPos, 3, 1000.0F, 0.0F, null);
                                }
                                break;
                            }
                            
                            // Player reached the goal: hint off once, win animations after 1000
                            // ms, result recorded after 4000 ms.
                            if (gainedProgress >= gainedGoal) {
                                gainedProgress = gainedGoal;

                                if (!endTriggered) {
                                    endTriggered = true;

                                    AnimationController.getInstance().setHintEnabled(false);

                                    phaseWarned = false;

                                    AnimationController.getInstance().setPushEnabled(true);
                                }

                                minigameTimer += FrameTimer.getStepMs();

                                if (minigameTimer >= 1000 && !phaseWarned) {
                                    phaseWarned = true;

                                    mainActor.setAnimation(13, -1);
                                    jafarBuilding.setAnimation(11, 1);

                                    Analytics.logEvent(109);
                                }

                                if (minigameTimer >= 4000) {
                                    recordResult(true);
                                }

                                break;
                            }

                            // Opponent reached the goal: the same timing with the loss animations
                            // and result.
                            if (progress >= goal) {
                                progress = goal;

                                if (!endTriggered) {
                                    endTriggered = true;

                                    AnimationController.getInstance().setHintEnabled(false);

                                    phaseWarned = false;

                                    AnimationController.getInstance().setPushEnabled(false);
                                }

                                Log2.logTag("Redios!", "Too much time! " + elapsed + " >= " + gameTime);

                                minigameTimer += FrameTimer.getStepMs();

                                if (minigameTimer >= 1000 && !phaseWarned) {
                                    phaseWarned = true;

                                    mainActor.setAnimation(11, 1);
                                    jafarBuilding.setAnimation(13, -1);

                                    Analytics.logEvent(108);
                                }

                                if (minigameTimer >= 4000) {
                                    recordResult(false);
                                }

                                break;
                            }

                            if (!frozen) {
                                elapsed = Log2.increase(elapsed, FrameTimer.getDelta());

                                counter = Log2.increase(counter, FrameTimer.getDelta());

                                // Opponent tick: progress at 50% gives (20 + 40) * stepX / 100, 6
                                // for stepX 10, so the opponent slows as it nears its goal.
                                if (counter >= bonusTime) {
                                    counter -= bonusTime;

                                    int progressPercent = getProgressPercent2();
                                    int increase = (20 + ((100 - progressPercent) * 80 / 100)) * stepX / 100;
                                    progress += increase;
                                }

                                // The opponent's animation frame tracks the player's percent and
                                // the player's frame tracks the opponent's, both within frames 19
                                // to 23.
                                int level2_1 = getProgressPercent() * frameIndexRange / 100;

                                if (level2_1 >= frameIndexRange) {
                                    level2_1 = frameIndexRange - 1;
                                }

                                level2_1 += frameIndexBase;

                                if (pickedFirst != level2_1) {

                                    pickedFirst = level2_1;

                                    jafarBuilding.setAnimation(pickedFirst, -1);
                                }

                                int level2 = getProgressPercent2() * frameIndexRange / 100;

                                if (level2 >= frameIndexRange) {
                                    level2 = frameIndexRange - 1;
                                }

                                level2 += frameIndexBase;

                                if (mainLevelFrame != level2) {
                                    mainLevelFrame = level2;

                                    mainActor.setAnimation(mainLevelFrame, -1);
                                }

                                if (!ScreenManager.hasBlockingLayer() && camera.isBusy()) {
                                }
                            }
                        }
                        break;
                    case 10:
                        // After finishGoal is reached and 1500 ms pass, the round is closed; sound is
                        // cut, orientation is restored, the actor is removed, then the score is
                        // saved before the state goes back to idle.
                        if (finishProgress >= finishGoal) {
                            minigameTimer += FrameTimer.getStepMs();

                            if (minigameTimer >= 1500) {
                                if (exitEnabled) {
                                    endZapTutorial();
                                }

                                Analytics.setMusicOn(false);
                                Analytics.setSoundOn(false);

                                Log2.logTag("MINIGAME JAFAR: ", "Nothing to see here, go back home!!!");

                                GLLib.setOrientation("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");

                                if (mainActor != null) {
                                    MapObject.create(16, 1, this, mainActor.position.x, mainActor.position.y - 50.0F, true);

                                    removeEntity(mainActor);
                                    Analytics.logEvent(89);
                                }

                                finishRound();

                                updateBestScore(true);

                                if (newRecord) {
                                    RmsManager.saveMask(1024);
                                }

                                setCityState(0);
                                AnimationController.getInstance().setPanelsVisible(false);
                                Analytics.logEventOnce(21);

                                EnemyAi.preferTargeting = true;
                                UnitBrain.randomEnabled = true;

                                Analytics.setNamedFlag(22, true);
                            }

                            break;
                        }

                        if (!frozen) {
                            // Tutorial wait: when it runs out, the zap tutorial ends.
                            if (exitTimer > 0) {
                                exitTimer = Log2.decrease(exitTimer, FrameTimer.getDelta());
                                if (exitTimer <= 0) {
                                    exitTimer = 0;
                                    endZapTutorial();
                                }

                            }
                            
                            elapsed = Log2.increase(elapsed, FrameTimer.getDelta());
                            
                            if (ScreenManager.hasBlockingLayer() || camera.isBusy()) {
                                break;
                            }

                            boolean justPressed = InputState.isHeld();

                            if (justPressed) {
                                refreshTouch();

                                Pedestrian hoverTarget = findSelectableCitizen();

                                if (hoverTarget != null && hoverTarget.isUsable() && mainActor != hoverTarget) {

                                    if (justPressed) {

                                        // During the tutorial no zap starts unless zapTutorialStep
                                        // is non-zero.
                                        if (!exitEnabled || zapTutorialStep != 0) {

                                            if (Log2.randomInt(0, 1) == 0) {
                                                Analytics.logEvent(53);
                                            } else {
                                                Analytics.logEvent(111);
                                            }

                                            hoverTarget.startZap();
                                            MapObject.create(15, 1, this, hoverTarget.position.x, hoverTarget.position.y - 120.0F, true);
                                        }
                                    }
                                }
                            }                            
                        }
                        break;
                    default:
                        break;
                }
            }

            if (Log2.profiling) {
                Profiler.begin();
            }
            
            updateCityEvents();
            
            if (Log2.profiling) {
                Profiler.end();
            }
            
            if (Log2.profiling) {
                Profiler.begin();
            }
            
            updateActors();
            
            if (Log2.profiling) {
                Profiler.end();
            }
            
            board.update();
            hud.update();

            // While a minigame runs, the next villain keeps being rescheduled, so none appears
            // until it ends.
            if (currentMinigame != -1) {
                nextSpawnDelay = randomBossTimer();
            } else if (villainTrigger != -1) {
                // A villain trigger spawns its villain only while no target exists; the target is
                // removed when pendingDelay runs out.
                if (minigameTarget == null) {
                    // A waiting villain is respawned when its target is gone; spawnVillain refuses
                    // while villainTrigger is set, so the respawn only succeeds after the trigger
                    // is cleared.
                    spawnVillain(villainTrigger, false, pendingDelay);
                }

                if (pendingDelay > 0) {
                    pendingDelay = Log2.decrease(pendingDelay, FrameTimer.getDelta());

                    // The wait ran out: the villain leaves with a puff effect and the next one is
                    // scheduled.
                    if (pendingDelay <= 0) {

                        pendingDelay = 0;
                        nextSpawnDelay = randomBossTimer();

                        if (minigameTarget != null) {
                            MapObject.create(16, 1, this, minigameTarget.position.x, minigameTarget.position.y - 50.0F, true);
                            removeEntity(minigameTarget);
                        }

                        villainTrigger = -1;
                    }
                }
            } else if (nextSpawnDelay > 0) {
                nextSpawnDelay = Log2.decrease(nextSpawnDelay, FrameTimer.getDelta());

                if (nextSpawnDelay <= 0) {
                    nextSpawnDelay = 0;

                    // A spawned villain waits randomDelay; a failed spawn reschedules.
                    if (spawnPickedTarget() != null) {
                        pendingDelay = randomDelay();
                    } else {
                        nextSpawnDelay = randomBossTimer();
                    }
                }
            }

            StarterPack sp = StarterPack.getInstance();
            long starterTime = StarterPack.getRemainingTime();
            // -3 means the starter pack timer must restart and the daily pack shows.
            if (starterTime == -3L) {
                StarterPack.resetTimer();
                sp.showDailyPack();
            } else {
                if (starterTime > 0L) {
                    starterTime -= FrameTimer.getDeltaMs();

                    if (starterTime <= 0L) {
                        starterTime = 0L;
                    }
                    StarterPack.setStarterPackTime(starterTime);
                }

                // The starter pack shows once when its timer reaches zero, unless already
                // requested.
                if (starterTime == 0L && !sp.showRequested) {
                    sp.show(false);
                }
            }

            ProgressSaver saver = ProgressSaver.getInstance();
            // Same countdown for the progress saver offer.
            long saverTime = ProgressSaver.getRemainingTime();
            if (saverTime > 0L) {
                saverTime -= FrameTimer.getDeltaMs();
                if (saverTime <= 0L) {
                    saverTime = 0L;
                }
                ProgressSaver.setStarterPackTime(saverTime);
            }
            if (saverTime == 0L && !saver.showRequested) {
                saver.show(false);
            }

            // Bonuses only update in the player's own city.
            if (!TycoonGameState.isVisiting()) {
                Bonuses.update();
            }
        }
    }
    /**
     * Set by setMenuMode; while true, frame time is banked and the camera stays locked.
     */
    public boolean inMenuMode;

    /**
     * Compared with 0 in state 10's tutorial gate.
     */
    public int zapTutorialStep;

    /**
     * Lower spawn delay of state 7, used when few kids are left.
     */
    private int minSpawnDelay;

    /**
     * Shared spawn countdown of states 6 and 7.
     */
    private int nextSpawnTimer;


    private Pedestrian[] spawnedActors;

    /**
     * Starting value of effectTimer for the state 8 intro.
     */
    private static int maxCharactersPerLevel    = 1000;
    /**
     * Only logged; onZurgThrown compares finishProgress with requiredScarThrows instead.
     */
    public static int requiredZurgThrows = 3;
    private static int requiredScarThrows = 3;
    private static int scarTutorialDelay = 1000;
    public int selectedBuildingType             = -1;
    private boolean minigameStarted;

    public int queuedMinigame;
    public int scarTutorialStep;

    // ----------------------------------------------------------------------------------------------
    // Visibility / mode requests
    // ----------------------------------------------------------------------------------------------
    public final void setBuildingsVisible(boolean object) {
        // Changes only active pedestrians; buildings keep their visibility.
        for (int a = 0; a < this.entities.size(); ++a) {
            if (this.entities.elementAt(a) instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian) this.entities.elementAt(a);
                if (pedestrian.isActive()) pedestrian.visible = object;
            }
        }
    }

    public final void requestLoad(boolean object) {
        // The argument is not read; each of these requests only sets its flag.
        this.allowCommand = true;
    }

    public final void requestSave(boolean object) {
        this.pendingSave = true;
    }

    public final void requestExit(boolean object) {
        this.pendingExit = true;
    }

    public final void exitCity(boolean wasActive) {
        final CityBuilding building;

        // return camera to free mode
        this.canMove = true;
        this.camera.setMode(0);

        // remove control from building
        building = this.activeBuilding;
        this.activeBuilding = null;

        this.setCityState(0);

        // update button panel
        this.updatePanel();

        // A new building is discarded; with wasActive and no skip flag the city is saved and an ad
        // hook runs.
        if (this.exitRequested) {
            building.setState(IdleState2.getInstance());
            this.removeEntity((Actor) building);

            if (wasActive && !this.skipSaveOnExit) {
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.onCityExit();
                RmsManager.requestSave(); StorePanel.getInstance().slideInPanels();
            } else {
                StorePanel.getInstance().slideInPanels();
                this.skipSaveOnExit = false;
            }
        } else {
            // A moved building goes back to its current position: stopped, re-tracked and borders
            // refreshed, then relocateBuilding frees the tile stored in lastTouchX/Y.
            building.setRotation(0);
            building.stopWork();
            building.resetAnimation();
            this.addAndTrack(building);
            this.refreshPositions();
            this.addAndTrack(building);
            this.relocateBuilding(building);
        }
    }

    // ----------------------------------------------------------------------------------------------
    // Setters / Getters
    // ----------------------------------------------------------------------------------------------
    public final void setCharactersVisible(boolean wasActive) {
        // Changes building visibility only.
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor entity = (Actor) this.entities.elementAt(i);
            if (entity instanceof CityBuilding) {
                ((CityBuilding) entity).visible = wasActive;
            }
        }
    }

    public final void setPaused(boolean object) {
        final boolean oldValue = this.cityEventsEnabled;
        this.cityEventsEnabled = object;
        // Only an off-to-on switch resets the timers, so events do not fire at once from old
        // countdowns.
        if (!oldValue && this.cityEventsEnabled) this.resetTimers();
    }

    public final void setMenuMode(boolean enabled) {
        this.inMenuMode = enabled;
        // Entering menu mode closes the speed-up screen if it is open and horizontal scroll is
        // allowed.
        if (this.inMenuMode && SpeedUpScreen.getInstance().active && Camera.canScrollX)
            SpeedUpScreen.getInstance().close();
    }

    public final void setBuildingsAnimated(boolean animated) {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor entity = (Actor) this.entities.elementAt(i);
            if (entity instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian) entity;
                if (pedestrian.isMoving()) {
                    pedestrian.setAnimated(animated);
                }
            }
        }
    }

    public final CityBuilding findBuildingOccupiedBy(Pedestrian occupant) {
        for (int a = 0; a < this.entities.size(); ++a) {
            final Object temp = this.entities.elementAt(a);
            if (temp instanceof CityBuilding) {
                final CityBuilding building = (CityBuilding) temp;
                if (building.isOccupiedBy(occupant)) return building;
            }
        }
        return null;
    }

    /**
     * Clears the output, then adds active pedestrians with at least one available quest.
     */
    public final Vector collectReadyBuildings(Vector allBuildingsUsed) {
        final QuestManager questMgr = CatalogHolder.questManager;

        allBuildingsUsed.removeAllElements();

        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor temp = (Actor) this.entities.elementAt(i);
            if (temp instanceof Pedestrian) {
                final Pedestrian actor = (Pedestrian) temp;
                if (actor.isActive() && questMgr.countAvailableByType(actor.characterType) > 0) {
                    allBuildingsUsed.addElement(actor);
                }
            }
        }

        return allBuildingsUsed;
    }

    public final void onItemCollected(Collectable item) {
        Log2.debug("Collect type: " + item.collectableId + ", amount: " + item.count);

        // Id -2 adds resource 1 and informs quests (133); -6 adds resource 2 only when no overlay
        // screen is open; -1 adds resource 0; -5 does nothing here.
        if (item.collectableId == -2) {
            com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
            if (isOverlayOpen()) Analytics.logEvent(46);
            Inventory.add(1, item.count);
            CatalogHolder.questManager.broadcastToActive(133, item.count, 0, 0, 0);
        } else if (item.collectableId == -6) {
            com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
            if (isOverlayOpen()) {
                Inventory.add(2, item.count);
            }
        } else if (item.collectableId == -1) {
            com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
            if (isOverlayOpen()) Analytics.logEvent(40);
            Inventory.add(0, item.count);
        } else if (item.collectableId != -5) {
            if (item.collectableId == -3) {
                // Combo rises, the HUD refreshes, and the combo is then capped at 3.
                this.combo++;
                HudScreen.getInstance();
                HudScreen.refreshIfMaxed(this.combo);
                if (this.combo >= 3) {
                    this.combo = 3;
                }
            } else if (item.collectableId == -4) {
                DmkOnline.addSaveGameTime(item.count);
                CatalogHolder.questManager.broadcastToActive(142, item.count, 0, 0, 0);
            } else if (item.collectableId == -7) {
                Bonuses.addBonus(item.count);
            } else if (item.mode == 1) {
                CatalogHolder.questManager.broadcastToActive(143, item.collectableId, -1, -1, -1);
            } else {
                // Special collectables set the cooldown target, queued as a dialog while the user
                // is busy.
                if (Collectable.isSpecial(item.collectableId)) {
                    final CooldownElement cooldown = CooldownElement.getInstance();
                    final int actorType = item.collectableId;

                    TycoonGameState.getInstance();
                    if (TycoonGameState.isUserBusy()) {
                        ScreenManager.enqueueDialog(new CooldownResetListener(cooldown, actorType));
                    } else {
                        cooldown.setTargetId(actorType);
                    }
                }

                CatalogHolder.questManager.broadcastToActive(151, item.collectableId, -1, -1, -1);
            }
        }
    }

    public final Actor findEntityByType(int index) {
        final int n = this.entities.size();
        Actor a;
        for (int i = 0; i < n; ++i) {
            // Returns the first non-null actor whose type matches, or null.
            if (this.entities.elementAt(i) != null && ((Actor) this.entities.elementAt(i)).type == index) {
                a = (Actor) this.entities.elementAt(i);
                return a;
            }
        }

        a = null;
        return a;
    }

    public final void setCityState(int index) {
        Log2.info("CITY: ", "City SetState: " + this.state + " -> " + index);
        this.state = index;
    }

    public final Vector filterBuildingsWithOutput(Vector buildings) {
        // Pedestrians with a target, taken from all pedestrians; the argument vector is cleared
        // and filled as scratch.
        final Vector buildingList = this.collectPedestrians(buildings);
        final Vector characterResult = new Vector();

        for (int i = 0; i < buildingList.size(); ++i) {
            final Pedestrian building = (Pedestrian) buildingList.elementAt(i);
            if (building.getTarget() != null) characterResult.addElement(building);
        }

        return characterResult;
    }

    public final void onZurgThrown(Pedestrian zurg) {
        // One more throw and 50 points per current level, e.g. 200 at level 4.
        this.finishProgress++;
        this.bonusCount2 += this.getLevel() * 50;

        for (int i = 0; i < 3; i++) {
            if (this.decoyActors[i] == zurg) this.decoyActors[i] = null;
        }

        this.removeEntity(zurg);

        Log2.info("MINIGAME ZURG: ", "Throwing Zurg! collected: " + this.kidCount + ", required: " + requiredZurgThrows);

        // Enough throws send tutorial trigger 2 to the current city.
        if (this.finishProgress >= requiredScarThrows) {
            com.solsatra.android.GAND.balance.CityManager.getCurrentCity().onTutorialTrigger(2);
        }
    }

    public final void removeEntities(int... states) {
        this.showHints(false, states);
    }

    public final boolean hasItemOfType(int flag) {
        boolean anyCollected = false;
        for (int i = 0; i < this.collectables.size(); i++) {
            // Adding 0 changes nothing; the id is compared with the flag directly.
            if (((Collectable) this.collectables.elementAt(i)).collectableId == flag + 0) {
                anyCollected = true;
                break;
            }
        }
        return anyCollected;
    }

    public final Pedestrian findTowerBuilding(int index) {
        for (int i = 0; i < this.entities.size(); i++) {
            if (this.entities.elementAt(i) instanceof Pedestrian) {
                final Pedestrian building = (Pedestrian) this.entities.elementAt(i);

                // The first moving pedestrian with interaction type 3.
                if (building.isMoving() && building.interactionType == 3) return building;
            }
        }

        return null;
    }

    public final boolean isBuildingActive(int i) {
        // True once a map record of kind 200 filled this hotspot row.
        return this.buildingStates[i][0] != 0;
    }

    public final MapNode getAnchorPoint(int index) {
        // Turns the hotspot's screen point into a tile and returns that cell; viewX/viewY are left
        // set.
        this.screenToTile(this.getTile(index, 1), this.getTile(index, 2));
        return this.grid.getCell(this.viewX, this.viewY);
    }

    public final Pedestrian findBuildingByType(int index) {
        for (int i = 0; i < this.entities.size(); i++) {
            if (this.entities.elementAt(i) instanceof Pedestrian) {
                final Pedestrian building = (Pedestrian) this.entities.elementAt(i);

                // The first active or idle pedestrian of that character type.
                if ((building.isActive() || building.isIdle()) && building.characterType == index) return building;
            }
        }

        return null;
    }

    public final boolean hasBuildingOfType(int index) {
        // Any pedestrian of that character type, whatever its state.
        boolean found = false;
        final Vector cBuildings = new Vector();
        this.collectAllBuildings(cBuildings);

        for (int i = 0; i < cBuildings.size(); ++i) {
            if (((Pedestrian) cBuildings.elementAt(i)).characterType == index) {
                found = true;
                break;
            }
        }

        return found;
    }

    public final void updateBuildingStates(int index) {
        for (int a = 0; a < this.entities.size(); ++a) {
            final Actor entity = (Actor) this.entities.elementAt(a);

            if (entity instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian) entity;

                // Active pedestrians in state 1 linked to this index move to state 1 substate 2.
                if (pedestrian.isActive() && pedestrian.state == 1) {
                    PopupDialog.getInstance();
                    if (PopupDialog.isLinked(pedestrian.characterType, index)) pedestrian.changeState(1, 2);
                }
            }
        }
    }

    public final Collectable getCollectedItem(int index) {
        // Null for an index out of range instead of an exception.
        return index >= 0 && index < this.collectables.size() ? (Collectable) this.collectables.elementAt(index) : null;
    }

    public final void placeBuilding(int type) {
        this.updateMarkers();
        final int posX = this.getTile(0, 1);
        final int posY = this.getTile(0, 2);

        // Spawned at tile (0, 0), then moved to hotspot row 0 and hidden.
        final Pedestrian actor = this.spawnPedestrian(type, 0, 0);
        actor.setRotation(0);
        actor.setPosition(posX, posY);
        actor.resetPath();

        actor.visible = false;
    }

    public final Pedestrian createBuilding(int index) {
        // Spawns the villain of that type with a random wait.
        return this.spawnVillain(index, false, -1);
    }

    public final void spawnCharacters(int type) {
        // For each level of the type, a building is made when none is on the map or the one found
        // is also in storage.
        final int levels = BuildingTable.getLevelCount(type);

        for (int i = 0; i < levels; i++) {
            final CityBuilding existing = this.findBuildingById(type, i);

            if (existing == null || ShopManager.findBuildingIndex(existing) != -1) {
                final CityBuilding nb = CityBuilding.create(type, i, this, 0);
                nb.isPending = true;
                this.addEntity((Actor) nb);

                this.activeBuilding = nb;
                this.screenToTile(GLLib.getScreenWidth() / 2, GLLib.getScreenHeight() / 2);
                this.moveToCell(nb, this.cellX, this.cellY);

                // Placed on the first free cell the grid finds around the building's tile, then
                // tracked and set producing.
                final MapNode tile = this.grid.findFreeCell(nb.getTileColumn(),
                                                             nb.getTileRow(),
                                                             nb.getWidthTiles(),
                                                             nb.getHeightTiles(),
                                                             nb.getBasePadding());

                if (tile != null) nb.setPosition(tile.pixelX, tile.pixelY);
                this.addAndTrack(nb);
                nb.setState(ProducingState.getInstance());

                this.activeBuilding = null;
            }
        }

        // Neighbour bonuses are recalculated once after all are placed.
        this.updateRankings();
    }

    public final CityBuilding findCharacterByType(int type) {
        for (int a = 0; a < this.entities.size(); ++a) {
            final Object p = this.entities.elementAt(a);
            if (p instanceof CityBuilding) {
                final CityBuilding building = (CityBuilding) p;
                // A lair (category 2) whose owner level equals the type.
                if (building.category == 2 && building.ownerLevel == type) return building;
            }
        }
        return null;
    }

    public final void updateCharactersByLevel(int characterLevel) {
        for (int a = 0; a < this.entities.size(); ++a) {
            final Actor entity = (Actor) this.entities.elementAt(a);

            if (entity instanceof CityBuilding) {
                final CityBuilding building = (CityBuilding) entity;

                // Buildings whose access level equals the level are marked ready.
                if (building.accessLevel == characterLevel) {
                    building.markLairReady();
                }
            }
        }
    }

    public final Actor getEntity(int index) {
        // Null for an index out of range.
        return index >= 0 && index < this.entities.size() ? (Actor) this.entities.elementAt(index) : null;
    }

    public final void triggerMenuAction(int index) {
        // Each menu action clears the other two kinds of selection.
        this.lastMenuAction = index;
        this.menuSelectedIndex = -1;
        this.selectedBuildingType = -1;
        switch (index) {
        case 0:
            QuickHud.getInstance().openButton12Prompt();
            break;
        case 1:
            QuickHud.getInstance().openButton11Prompt();
            break;
        case 2:
            QuickHud.getInstance().openButton0Prompt();
            break;
        case 3:
            ScreenManager2.getInstance().inspect();
            break;
        case 4:
            GameMenuScreen.getInstance().feed();
            break;
        case 5: {
            // Case 5 points the board at the pending collectable and moves the camera 100 scaled
            // units above it.
            final Collectable target = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().pendingCollectable;

            if (target != null) {
                final ConnectedState cds = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().board;

                cds.attachTarget(target);
                cds.startMove(1);
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().camera.moveToTarget(target.savedX, target.savedY - Log2.scale(100), 1000, -1, 2);
            }
            break;
        }
        case 6: {
            final GUILayer purchase = (PurchaseMenu) ScreenManager.getScreen(158);
            DialogManager.getInstance().show(purchase, purchase.getComponent(20), null, 0, false, false);
            DialogManager.getInstance().setActive(true);
            break;
        }
        case 7:
            ScreenManager2.getInstance().showInventoryKeys();
            break;
        case 8:
            // Case 8 opens the screen on building (0, 2) first if it is hidden.
            if (!ScreenManager2.getInstance().isVisible()) {
                ScreenManager2.getInstance().setOwner(com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingById(0, 2));
                ScreenManager2.getInstance().onCommand(4);
            }

            ScreenManager2.getInstance().multiplyCharacter();
            break;
        case 9: {
            // Case 9 points the board at building (0, 6) when it exists.
            final CityBuilding entity = this.findBuildingById(0, 6);
            if (entity != null && entity instanceof CityBuilding) {
                final CityBuilding building = (CityBuilding) entity;
                final ConnectedState cds = this.board;

                cds.attachTarget(building);
                cds.startMove(9);
            }
            break;
        }
        case 10:
            QuickHud.getInstance().openButton16Prompt();
            break;
        case 11:
            PurchaseScreen2.getInstance();
            PurchaseScreen2.unlockHero();
            break;
        case 12:
            ScreenManager2.getInstance().showAnimalCommands();
            break;
        case 13:
            ScreenManager2.getInstance().showMostHp();
            break;
        case 14:
            ParadeScreen.getInstance();
            ParadeScreen.buildArmy();
            break;
        case 15:
            ParadeScreen.getInstance();
            ParadeScreen.upgradeArmy();
            break;
        case 16:
            ParadeScreen.getInstance().showTroops();
            break;
        case 17:
            QuickHud.getInstance().showTutorialHint();
            break;
        case 18:
            FriendListContainer.getInstance().open();
            break;
        case 19:
            VisitFriendHudLayer.getInstance().visitFriendCity();
            break;
        case 20:
            VisitFriendHudLayer.getInstance().returnToOwnCity();
            break;
        case 21:
            SpeedUpScreen.getInstance().hurryUp();
            break;
        case 22: {
            final GameMenuScreen sellMenu = GameMenuScreen.getInstance();
            final Widget menuPanel = sellMenu.getComponent(13);
            DialogManager.getInstance().show(sellMenu, menuPanel, null, 0, true, true);
            DialogManager.getInstance().setActive(true);
            break;
        }
        default: break;
        }
    }

    public final void selectActor(int index) {
        // Points the board at the first actor of that type, pedestrian or building; a negative
        // index only clears selections.
        this.menuSelectedIndex = index;
        this.lastMenuAction = -1;
        this.selectedBuildingType = -1;
        if (index >= 0) {
            final Actor actor = this.findEntityByType(index);

            if (actor != null) {
                if (actor instanceof Pedestrian) {
                    final Pedestrian temp = (Pedestrian) actor;
                    final ConnectedState cds = this.board;
                    cds.attachTarget(temp);
                    cds.startMove(1);
                    PlayerProfile.getProfile().notifyOnSelect = false;
                } else if (actor instanceof CityBuilding) {
                    final CityBuilding temp = (CityBuilding) actor;
                    final ConnectedState cds = this.board;
                    cds.attachTarget(temp);
                    cds.startMove(1);
                }
            }
        }
    }

    public final void selectBuilding(int index) {
        this.selectedBuildingType = index;
        this.lastMenuAction = -1;
        this.menuSelectedIndex = -1;

        if (index >= 0) {
            // Points the board at the first active or idle pedestrian of that character type.
            final Pedestrian actor = this.findBuildingByType(index);

            if (actor != null) {
                final ConnectedState cds = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().board;

                cds.attachTarget(actor);
                cds.startMove(1);
            }
        }
    }

    /**
     * Clears any queued minigame and the waiting villain's trigger before starting; ids other than
     * 24, 25, 28 and 29 only record currentMinigame.
     */
    public final void startMinigame(int id) {
        Analytics.logEvent(87);
        // Any queued minigame and waiting villain trigger are cleared and the id recorded.
        this.queuedMinigame = -1;
        this.villainTrigger = -1;
        this.currentMinigame = id;

        switch (id) {
            case 24: {
                // Id 24 runs as state 7: the city's villains stop, the bonus settings load and the
                // screen turns landscape.
                this.prepareMinigame();
                Log2.info("MINIGAME JAFAR: ", "Leeeet's get ready to RUMBLE!!!");
                this.setCityState(7);

                this.elapsed          = 0;
                this.bonusCount2      = 0;
                this.curedCount       = 0;
                this.curingKid        = null;

                this.loadBonusSettings();
                GLLib.platformRequest("SCREEN_ORIENTATION_LANDSCAPE");

                final MinigameScreen2 mScreen = MinigameScreen2.getInstance();
                ScreenManager.dialogShown = true;
                mScreen.setActive(true);
                mScreen.getComponent(0).setVisible(!com.solsatra.android.GAND.balance.CityManager.getCurrentCity().flagMode7);
                mScreen.getSlot(6).setVisible(true);

                this.jafarBuilding = null;

                // In tutorial mode the tutorial starts and the next idle pedestrian is placed on
                // hotspot row 56 as the pedestal target; otherwise a countdown starts.
                if (this.flagMode7) {
                    this.advanceJafarTutorial();

                    this.jafarBuilding = this.pickNextTarget();
                    final MapNode pedestal = this.getAnchorPoint(56);
                    this.jafarBuilding.setPosition(pedestal.pixelX + 64, pedestal.pixelY);

                    Camera.setCanScrollY(false);

                    Analytics.setEventFlag(17, true);
                } else {
                    this.countdownPhase = 1;
                    MinigameScreen2.getInstance().startCountdown();

                    Log2.info("Redios!", "Mesmerized kids!!!");
                }

                final MapNode tile = this.getAnchorPoint(54);
                this.camera.moveToTarget(tile.pixelX + 64, tile.pixelY, 1000, 0, 2);
                this.camera.zoomTo(0, 100, 1000, 2);
                Camera.setCanZoom(false);

                this.minigameStarted = false;
                this.minigameTimer = 0;

                // The player actor must exist before this call, as it is switched to state 6 here.
                this.mainActor.switchState(6, -1);

                if (!Analytics.hasLogged(84) && !Analytics.hasLogged(85)) {
                    Analytics.logEvent(84);
                }

                this.minigameTarget = null;

                CityManager.currentMinigameState = 7;
                break;
            }
            case 25:
                this.startRumbleRound();
                CityManager.currentMinigameState = 25;
                break;
            case 28: {
                // Id 28 runs as state 8: phase settings, landscape, and every non-idle pedestrian
                // in state 1 or 2 other than the opponent takes damage 100.
                this.prepareMinigame();
                Log2.info("MINIGAME JAFAR: ", "Leeeet's get ready to RUMBLE!!!");
                this.setCityState(8);

                this.elapsed          = 0;
                this.bonusCount2      = 0;
                this.curingKid        = null;

                this.loadPhaseSettings();

                GLLib.platformRequest("SCREEN_ORIENTATION_LANDSCAPE");

                for (int a = 0; a < this.entities.size(); ++a) {
                    final Actor entity = (Actor) this.entities.elementAt(a);

                    if (entity instanceof Pedestrian) {
                        final Pedestrian p = (Pedestrian) entity;
                        if (!p.isIdle() && p != this.jafarBuilding && (p.state == 1 || p.state == 2)) {
                            p.applyDamage(100);
                        }
                    }

                    entity.updateState();
                }

                final MapNode tile = this.getAnchorPoint(54);
                this.camera.moveToTarget(tile.pixelX + 64, tile.pixelY, 1000, 0, 2);
                this.camera.zoomTo(0, 125, 1000, 2);
                Camera.setCanScrollX(false);

                // The intro effect at hotspot row 54 with a timer of maxCharactersPerLevel.
                this.effectSprite = MapObject.create(29, 1, this, this.getTile(54, 1), this.getTile(54, 2), true);

                this.effectSprite.lastIndex = Actor.defaultCounter;
                this.effectTimer = CityManager.maxCharactersPerLevel;

                this.minigameStarted = false;
                this.minigameTimer = 0;

                final MapNode npos1 = this.getAnchorPoint(49);
                // The player (type 28) starts at hotspot row 49, the opponent (type 26) at row 48,
                // flipped, both stopped with speed 5.
                final Pedestrian runner = this.getOrCreatePedestrian(28, npos1.x, npos1.y);
                runner.stopMoving();
                runner.setSpeed(5);
                this.mainActor = runner;

                final MapNode npos2 = this.getAnchorPoint(48);
                final Pedestrian jafar = this.spawnPedestrian(26, npos2.x, npos2.y);
                jafar.stopMoving();
                jafar.setFlipped(true);
                jafar.setSpeed(5);

                this.jafarBuilding = jafar;
                this.minigameTarget = null;

                CityManager.currentMinigameState = 8;
                break;
            }
            case 29:
                // Id 29 runs the same state 6 round as 25, with marker 6 instead of 25.
                CityManager.currentMinigameState = 6;
                this.startRumbleRound();
                break;
            default:
                break;
        }
    }

    public final void onTutorialTrigger(int trigger) {
        Log2.info("MINIGAME ZURG: ", "Send Tutorial Trigger trigger: " + trigger + ", step: " + this.tutorialStep);
        // Only the trigger of the current step counts, and only while no wait is running.
        if (trigger == this.tutorialStep && this.savedDelay == 0) {
            this.resetDelay();
        }
    }

    public final void onScarTutorialTrigger(int trigger) {
        Log2.info("MINIGAME ZURG: ", "Send Scar Tutorial Trigger trigger: " + trigger + ", step: " + this.scarTutorialStep);
        // Matches the state 7 step and starts the 1000 ms wait before the next step.
        if (trigger == this.scarTutorialStep && this.scarTutorialDone == 0) {
            this.resetWaitTimer();
        }
    }

    public final void onScarTimerTrigger(int trigger) {
        Log2.info("MINIGAME ZURG: ", "Send Scar Tutorial Trigger trigger: " + trigger + ", step: " + this.scarTriggerStep);
        // Matches the state 8 step and starts scarTutorialDelay before the tutorial shows again.
        if (trigger == this.scarTriggerStep && this.lockTimer == 0) {
            this.lockTimer = scarTutorialDelay;
            final AnimationController hints = AnimationController.getInstance();
            hints.getSprite(17).restartAnimation();
            hints.getSprite(17).setVisible(true);

            Analytics.logEvent(96);
        }
    }


  // --- Gameplay flags & tutorial bookkeeping ---
  private static int tutorialCooldown = 1000;

  public final void triggerTutorial(int tutorialId) {
    Log2.log("MINIGAME ZURG: ", "Send Crow Tutorial Trigger trigger: " + tutorialId + ", step: " + finishMode);
    // Matches the state 10 step and starts tutorialCooldown before endZapTutorial.
    if (tutorialId == finishMode && exitTimer == 0) {
      exitTimer = tutorialCooldown;
      com.solsatra.android.GAND.screens.MinigameScreen mn = com.solsatra.android.GAND.screens.MinigameScreen.getInstance();
      mn.getSprite(21).restartAnimation();
      mn.getWidget(21).setVisible(true);
      com.solsatra.android.GAND.balance.Analytics.logEvent(0x60);
    }
  }

  /**
   * Picks a random tile inside the configured spawn rectangle.
   * A non-negative retryMode keeps picking until a tile is found;
   * a negative one tries only once and may return null.
   */
  public final MapNode pickRandomTile(int retryMode) {
    // With a non-negative retryMode and no valid cell in the rectangle, this loop never ends.
    while (true) {
      MapNode cell = getCell(
          Log2.randomInRange(firstX, secondX),
          Log2.randomInRange(secondY, firstY));
      if (cell != null) return cell;
      if (retryMode >= 0) continue;
      return null;
    }
  }

  @Override
  public final void onProgress(int arg) {
  }

  // Applies the setup rows of the level table for the given level.
  public final void loadLevelScript(int arg) {
    int i;
    // Resources 1 and 2 come from parts of the level number, and the level table for level 41 +
    // arg is selected.
    com.solsatra.android.GAND.balance.Inventory.setCount(1, CatalogHolder.extract(arg, 0, 3));
    com.solsatra.android.GAND.balance.Inventory.setCount(2, CatalogHolder.extract(arg, 2, 3));
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    // Each section finds the first row of its kind in column 0 and walks while the rows keep that
    // kind.
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 3);
    if (i >= 0) {
      do {
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) != 3)
          break;
        int count = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(2, i);
        if (count > 0) {
          int j = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1,i);
          Pedestrian actor = null;
          // A row for type 0 reuses the existing character and moves it to hotspot row 0; other
          // types are spawned there.
          if (j == 0) actor = findBuildingByType(j);
          if (actor != null) {
            MapNode sp = getAnchorPoint(0);
            actor.setPosition(64 + sp.pixelX, sp.pixelY);
          } else {
            actor = findObjectAt(j, 0);
            actor.resetState();
          }
          actor.exitPending = false;
          actor.visible = true;
          actor.setTypeId(count);
          // More than one copy marks the quests of that type ready.
          if (count > 1)
            CatalogHolder.questManager.markReadyByType(j, count);
        }
        i++;
      } while (true);
    }

    // Buildings to store (type 4 rows)
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 4);
    if (i >= 0) {
      do {
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) != 4)
          break;
        int k = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1,i);
        int count = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(2, i);
        if (count > 0) {
          CityBuilding actor2 = CityBuilding.create(0, k, this, 0);
          // Stored buildings of category 0 get capacity count - 1.
          actor2.setCapacity(count - 1);
          com.solsatra.android.GAND.balance.ShopManager.storeBuilding(actor2);
        }
        i++;
      } while (true);
    }

    // Further stored buildings (type 5 rows)
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 5);
    if (i >= 0) {
      for (; com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) == 5; i++) {
        int gem = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1, i);
        int cap = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(3, i);
        // Column 3 copies of the category 1 item go into storage.
        while (cap > 0) {
          cap--;
          CityBuilding deco = CityBuilding.create(1, gem, this, 0);
          com.solsatra.android.GAND.balance.ShopManager.storeBuilding(deco);
        }
      }
    }

    // Buildings to remove (type 6 rows), along with category-4 units under them
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 6);
    if (i >= 0) {
      do {
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) != 6)
          break;
        int type1 = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1, i);
        // A lair is removed with the category 4 units under its footprint, and its owner character
        // is shown.
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(3, i) > 0) {
          CityBuilding ch = findCharacterByType(type1);
          if (ch != null) {
            removeUnit(ch);
            // Positions are refreshed; the character of the removed lair (its ownerLevel) is
            // shown again.
            refreshPositions();
            Actor av = findBuildingByType(ch.ownerLevel);
            if (av != null) av.visible = true;
            screenToTile(ch.getX(), ch.getY());
            int k = viewX, i1 = viewY;
            int workTiles1 = ch.getWidthTiles(), height1 = ch.getHeightTiles();
            for (int dy = 0; dy < height1; dy++) {
              for (int dx = 0; dx < workTiles1; dx++) {
                MapNode thenode = grid.getCell(k + dx, i1 + dy);
                if (thenode != null) {
                  CityBuilding occ = thenode.getOccupant();
                  if (occ != null && occ.category == 4) removeUnit(occ);
                }
              }
            }
          }
        }
        i++;
      } while (true);
    }

    // Buildings set to the ready state (type 7 rows)
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 7);
    if (i >= 0) {
      do {
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) != 7)
          break;
        int type2 = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1, i);
        int count = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(2, i);
        CityBuilding actor3 = findBuildingById(0, type2);
        // Category 0 buildings made ready: new sprite, zero times, production rate 3, visit
        // unlocked, QueueWaitState, coin reward.
        if (actor3 != null && count > 0) {
          if (actor3.type == 5)
            ThunderEffect.getInstance().setActive(false);
          com.solsatra.android.GAND.balance.LevelManager.increaseXpBonus(0.1f);
          Image shBg = com.solsatra.android.GAND.balance.SpriteBank.getSheet(com.solsatra.android.GAND.data.BuildingTable.getState(0, type2), 3);
          actor3.sprite = new AnimationPlayer(shBg, 0, 0);
          actor3.sprite.play(com.solsatra.android.GAND.data.BuildingTable.identity(type2), -1);
          actor3.spriteLayers = null;
          actor3.startTime = com.solsatra.android.GAND.engine.TimeUtil.fromMillis(0L);
          actor3.endTime = com.solsatra.android.GAND.engine.TimeUtil.fromMillis(0L);
          actor3.productionRate = 3;
          actor3.isVisitUnlocked = true;
          actor3.setState(QueueWaitState.getInstance());
          if (count > 0) {
            actor3.setCapacity(count - 1);
            com.solsatra.android.GAND.balance.Inventory.addItem(3, actor3.getCoinAmount());
            com.solsatra.android.GAND.balance.Analytics.logEvent(0x63);
          }
        }
        i++;
      } while (true);
    }

    // The category 3 building returns to its default state, visible, with start time 5000 ms.
    CityBuilding sp = getSpecialUnit();
    sp.setState(DefaultState.getInstance());
    sp.visible = true;
    sp.startTime = com.solsatra.android.GAND.engine.TimeUtil.fromMillis(5000L);

    // Minimum level (type 8 row)
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 8);
    if (i >= 0) {
      int k = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1, i);
      // A positive minimum level is enforced.
      if (k > 0) com.solsatra.android.GAND.balance.LevelManager.ensureLevel(k);
    }

    // Inventory adjustments (type 10 rows)
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 10);
    if (i >= 0) {
      do {
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) != 10)
          break;
        int gem = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1, i);
        int amt = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(3, i);
        // Column 3 is added to the inventory item in column 1.
        com.solsatra.android.GAND.balance.Inventory.adjust(gem, amt);
        i++;
      } while (true);
    }

    // The city opens its flags, HUD buttons and bonuses after the script.
    pendingExit = true;
    pendingSave = true;
    allowCommand = true;
    setPaused(true);
    QuickHud.getInstance().setCloseButtonEnabled(true);
    QuickHud.getInstance().reset();
    QuickHud.getInstance().setCharacterAllowed(true);
    QuickHud.getInstance().setSpecialEnabled(true);
    com.solsatra.android.GAND.balance.Bonuses.setEnabled(true);
    QuestManager manager = CatalogHolder.questManager;
    manager.saveEnabled = true;
    // Unlock every quest whose unlock level has been reached
    for (int q = 0; q < manager.quests.length; q++) {
      BuildingData quest = manager.quests[q];
      if (quest.slot >= 0 && quest.requiredLevel >= 0 && arg >= quest.requiredLevel)
        quest.locked = false;
    }

    Camera.setCanScrollX(true);
    // The first pedestrian of type 0 gets target (0, 0, 0); it must exist by now.
    findBuildingByType(0).setTarget(0, 0, 0);
  }

  public final void collectIdleBuildings(Vector vector) {
    // Clears the output first, then adds idle pedestrians in list order.
    vector.removeAllElements();
    Actor actor;
    for (int i = 0; i < entities.size(); i++)
      if ((actor = (Actor) entities.elementAt(i)) instanceof Pedestrian) {
        Pedestrian building = (Pedestrian) actor;
        if (building.isIdle())
          vector.addElement(building);
      }
  }

  public final void addAndTrack(CityBuilding building) {
    // Category 0 building 28 becomes LevelManager's current character.
    placeBuildingAtCursor(building);
    if (building.category == 0 && building.buildingId == 28)
      com.solsatra.android.GAND.balance.LevelManager.currentCharacter = building;
  }

  public final void collectAllBuildings(Vector vector) {
    // Clears the output first, then adds every pedestrian.
    vector.removeAllElements();
    for (int i = 0; i < entities.size(); i++) {
      Actor actor = (Actor) entities.elementAt(i);
      if (actor instanceof Pedestrian)
        vector.addElement(actor);
    }
  }

  // Adds the ids of collectable category-0 buildings on the map (except id 28).
  public final void collectUnitTypes(Vector vector) {
    // Appends without clearing the vector.
    for (int i = 0; i < entities.size(); i++) {
      Object actor = entities.elementAt(i);
      if (actor instanceof CityBuilding) {
        CityBuilding character = (CityBuilding) actor;
        if (character.category == 0) {
          int id = character.buildingId;
          if (character.canBeCollected() && id != 28) {
            boolean ok = !character.isVisitableBuilding() || character.isVisitableBuilding() && character.isVisitUnlocked;
            if (ok)
              vector.addElement(id);
          }
        }
      }
    }
  }

  public final void addEntity(Actor actor) {
    // A pedestrian or building already listed is refused; map objects are not checked.
    if ((actor instanceof Pedestrian || actor instanceof CityBuilding) && entities.contains(actor)) {
      Log2.warn();
      return;
    }
    entities.addElement(actor);
  }

  public final Pedestrian findBuilding(int a, boolean f) {
    return spawnVillain(a, f, -1);
  }

  public final boolean canPlace(CityBuilding building) {
    // Checks the footprint plus padding at the building's current tile.
    int cells = building.getBasePadding();
    int w = building.getWidthTiles();
    int h = building.getHeightTiles();
    screenToTile(building.getX(), building.getY());
    return grid.canPlace(viewX, viewY, w, h, cells);
  }

  public final Pedestrian createBuilding(int category, int buildingId, int gemType) {
    updateMarkers();
    // Category 0 arrives at hotspot row 1 and leaves toward row 9; others use rows 7 and 10.
    int town = category == 0 ? 1 : 7;
    isBuildingActive(town);
    Log2.warn();
    MapNode moveTarget = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getAnchorPoint(town);
    Pedestrian crow = new Pedestrian();
    crow.init(1, 0, this, moveTarget);
    crow.resetState();
    addEntity(crow);
    int exitTile = (town == 1) ? 9 : 10;
    MapNode exitPoint = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getAnchorPoint(exitTile);
    // Kind 1 pedestrian with the highest layer, heading to the exit point; counted and reported
    // unless visiting.
    crow.layer = Integer.MAX_VALUE;
    crow.type = gemType;
    crow.attachTo(exitPoint, 200, 1);
    crow.exitPending = true;
    spawnCount++;
    if (!TycoonGameState.isVisiting())
      TaskTracker.get().advanceTo(6, spawnCount);
    return crow;
  }

  public final void setFlagByGroup(int targetTag, boolean value) {
    for (int i = 0; i < entities.size(); i++) {
      Actor actor = (Actor) entities.elementAt(i);
      if (actor instanceof CityBuilding) {
        CityBuilding building = (CityBuilding) actor;
        // Buildings whose access level equals the tag get the visibility.
        if (building.accessLevel == targetTag)
          building.visible = value;
      }
    }
  }

  // Updates the actor at the camera's zoom, then activates it unless visiting.
  public final void activateEntity(Actor actor) {
    // Bounds are updated at the camera's zoom, then the level goes back to 100.
    Log2.setLevel(camera.zoomPercent);
    actor.updateBounds();
    Log2.setLevel(100.0f);
    if (!TycoonGameState.isVisiting())
      actor.activate();
  }

  public final boolean removeUnit(CityBuilding building) {
    ConnectedState ch = board;
    // The board lets go if it targets the building.
    if (ch.target == building)
      ch.detach();
    // Footprint freed, building removed, borders of the rest marked again, removal counted by
    // category.
    relocateBuilding(building);
    boolean result = removeEntity(building);
    refreshPositions();
    if (building.category == 2)
      kind2Count++;
    else if (building.category == 4)
      kind4Count++;
    return result;
  }

    public boolean showPickups;
    public boolean showVehicles;
    public boolean showShadows;
    private CityBuilding specialUnit;
    
    public final void draw() {
        // While the frame limit is on, only the first few frames get drawn
        if (Log2.frameLimitEnabled && Log2.limitedFrameCount <= 4) {
            ++Log2.limitedFrameCount;
        }
        if (Log2.frameLimitEnabled && Log2.limitedFrameCount > 4) {
            return;
        }
        if (Log2.paused) {
            return;
        }
        final Camera camera = this.getCamera();
        final int worldToScreenX = camera.worldToScreenX(0);
        final int worldToScreenY = camera.worldToScreenY(0);
        for (int i = 0; i <= 0; ++i) {
            TileMapRenderer.clampScroll(0, worldToScreenX, worldToScreenY);
        }
        Log2.setZoom(camera.zoomPercent);
        if (Log2.profiling) {
            Profiler.begin();
        }
        GlBatch.setBlendMode(0);
        GlBatch.setTint(255, 255, 255, 255);
        for (int j = 0; j <= 0; ++j) {
            TileMapRenderer.drawLayer(0);
        }
        if (Log2.profiling) {
            Profiler.end();
        }
        // Debug grid: each tile gets a colour by occupancy or tile kind.
        if (this.showGrid) {
            final CityGrid grid = this.grid;
            for (int k = 0; k < grid.height; ++k) {
                final int rowStart = k * grid.width;
                for (int l = 0; l < grid.width; ++l) {
                    final MapNode mapNode = grid.cells[rowStart + l];
                    if (mapNode.isOccupied()) {
                        GLLib.setColor(-65281);
                    }
                    else if (mapNode.getOccupant() != null) {
                        GLLib.setColor(-65536);
                    }
                    else {
                        switch (mapNode.state) {
                            case 0: {
                                GLLib.setColor(-16711936);
                                break;
                            }
                            case 1: {
                                GLLib.setColor(-65536);
                                break;
                            }
                            case 2: {
                                GLLib.setColor(-256);
                                break;
                            }
                            case 3: {
                                GLLib.setColor(-16776961);
                                break;
                            }
                            case 5: {
                                GLLib.setColor(-1);
                                break;
                            }
                            default: {
                                GLLib.setColor(-16777216);
                                break;
                            }
                        }
                    }
                    final int screenX = mapNode.pixelX - this.getCamera().worldToScreenX(0);
                    final int screenY = mapNode.pixelY - this.getCamera().worldToScreenY(0);
                    // Outline of the isometric tile and its cross
                    GLLib.drawLine(screenX, screenY, screenX + 64, screenY - 32);
                    GLLib.drawLine(screenX, screenY, screenX + 64, screenY + 32);
                    GLLib.drawLine(screenX + 128, screenY, screenX + 64, screenY - 32);
                    GLLib.drawLine(screenX + 128, screenY, screenX + 64, screenY + 32);
                    GLLib.drawLine(screenX + 32, screenY, screenX + 128 - 32, screenY);
                    GLLib.drawLine(screenX + 64, screenY - 16, screenX + 64, screenY + 16);
                }
            }
        }
        if (Log2.profiling) {
            Profiler.begin();
        }
        if (Log2.profiling) {
            Profiler.begin();
        }
        // Entities are sorted every frame, so list order is draw order.
        CatalogHolder.sort(this.entities, CityManager.depthComparator);
        if (Log2.profiling) {
            Profiler.end();
        }
        if (Log2.profiling) {
            Profiler.begin();
        }
        if (this.showVehicles) {
            this.renderZones(false);
        }
        if (Log2.profiling) {
            Profiler.end();
        }
        // Shadows only for visible street pedestrians outside building placement, with smaller
        // shadows for inactive ones.
        if (this.showShadows) {
            for (int i = 0; i < this.entities.size(); ++i) {
                final Actor actor = (Actor)this.entities.elementAt(i);
                if (actor instanceof Pedestrian && actor.pickable) {
                    if (Log2.profiling) {
                        Profiler.begin();
                    }
                    final Pedestrian pedestrian = (Pedestrian)actor;
                    if (pedestrian.isOnStreet() && pedestrian.visible && pedestrian.state != 15 && pedestrian.isOnStreet() && pedestrian.city.state != 2 && pedestrian.city.state != 3 && (pedestrian.state != 0 || !pedestrian.city.isInSpecialState()) && (!pedestrian.isQueued() || pedestrian.city.state != 8)) {
                        final Camera cityState = com.solsatra.android.GAND.balance.CityManager.getCityState();
                        final int x = pedestrian.getX();
                        final int y = pedestrian.getY();
                        final int shadowX = x - cityState.worldToScreenX(0);
                        final int shadowY = y - cityState.worldToScreenY(0);
                        int shadowFrame = -1;
                        final Image shadowSprite = SpriteBank.getSprite(5, 8);
                        if (pedestrian.category == 0) {
                            shadowFrame = CharacterDefinitions.getShadowFrame(pedestrian.characterType);
                        }
                        else if (pedestrian.category == 1) {
                            shadowFrame = 2;
                        }
                        else if (pedestrian.category == 2) {
                            shadowFrame = 1;
                        }
                        else {
                            new StringBuilder("Pedestrian.DrawShadow() - ERROR!! - Unknown pedestrian category (").append(pedestrian.category).append(")");
                            Log2.reportError();
                        }
                        int shadowScale;
                        if (!pedestrian.isActive()) {
                            shadowScale = 80;
                        }
                        else {
                            shadowScale = 100;
                        }
                        Log2.drawFrameScaled(shadowSprite, shadowFrame, shadowX, shadowY, shadowScale, shadowScale, 0.0f);
                    }
                    if (Log2.profiling) {
                        Profiler.end();
                    }
                }
            }
        }
        final Camera cityState2 = com.solsatra.android.GAND.balance.CityManager.getCityState();
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor2 = (Actor)this.entities.elementAt(i);
            if (actor2 instanceof CityBuilding && actor2.pickable) {
                final CityBuilding cityBuilding = (CityBuilding)actor2;
                boolean prepare = true;
                // Buildings being moved, fogged, stored or upgraded skip prepareDraw.
                if (cityBuilding.state instanceof TurnState || cityBuilding.state instanceof FogRubState || cityBuilding.state instanceof FogRevealState || cityBuilding.state instanceof PanelState || cityBuilding.state instanceof DragState || cityBuilding.state instanceof TimedProductionState || cityBuilding.state instanceof BuildingStateStoring || cityBuilding.state instanceof UpgradeState) {
                    prepare = false;
                }
                if (prepare) {
                    cityBuilding.prepareDraw(cityState2);
                }
            }
        }
        CityManager.otherDrawCount = (CityManager.unitDrawCount = (CityManager.pedestrianDrawCount = 0));
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor3 = (Actor)this.entities.elementAt(i);
            // The active building is skipped during states 2 and 3 and drawn last, on top of
            // everything.
            if (actor3.pickable && (actor3 != this.activeBuilding || (this.state != 2 && this.state != 3))) {
                // Map objects draw here only with the default counter; others are drawn in the
                // pickups pass.
                if (!(actor3 instanceof MapObject) || (actor3.lastIndex == Actor.defaultCounter && this.showPickups)) {
                    if (actor3 instanceof Pedestrian) {
                        ++CityManager.pedestrianDrawCount;
                        if (Log2.profiling) {
                            Profiler.begin();
                        }
                        if (this.showShadows) {
                            actor3.drawState();
                        }
                        if (Log2.profiling) {
                            Profiler.end();
                        }
                    }
                    else if (actor3 instanceof CityBuilding) {
                        ++CityManager.unitDrawCount;
                        if (Log2.profiling) {
                            Profiler.begin();
                        }
                        if (this.showVehicles) {
                            final CityBuilding cityBuilding2 = (CityBuilding)actor3;
                            if (!(cityBuilding2.state instanceof TimedProductionState) || cityBuilding2.visible) {
                                actor3.drawState();
                            }
                        }
                        if (Log2.profiling) {
                            Profiler.end();
                        }
                    }
                    else {
                        ++CityManager.otherDrawCount;
                        if (Log2.profiling) {
                            Profiler.begin();
                        }
                        actor3.drawState();
                        if (Log2.profiling) {
                            Profiler.end();
                        }
                    }
                }
            }
            if (Log2.debugBounds && actor3.localRect != null) {
                final Camera cityState3 = com.solsatra.android.GAND.balance.CityManager.getCityState();
                final int worldToScreenX2 = cityState3.worldToScreenX(0);
                final int worldToScreenY2 = cityState3.worldToScreenY(0);
                final int rectX = actor3.localRect[0] + (int)actor3.position.x - worldToScreenX2;
                final int rectY = actor3.localRect[1] + (int)actor3.position.y - worldToScreenY2;
                final int rectWidth = actor3.localRect[2];
                final int rectHeight = actor3.localRect[3];
                GlBatch.setBlendMode(0);
                GlBatch.setTint(255, 255, 255, 255);
                GLLib.setColor(-1);
                GLLib.fillGradientRect(rectX, rectY, rectWidth, rectHeight, 1090519039, 1090519039, 16);
                GLLib.drawRect(rectX, rectY, rectWidth, rectHeight);
                GLLib.setColor(-8355585);
                GLLib.drawEllipse((int)actor3.position.x - worldToScreenX2 - 10, (int)actor3.position.y - worldToScreenY2 - 10, 21.0f, 21.0f);
            }
        }
        if (Log2.profiling) {
            Profiler.begin();
        }
        if (this.showPickups) {
            boolean allowSpecial;
            // Map objects of type 6 and 18 are hidden during placement and minigames.
            if (this.state != 2 && this.state != 3 && !this.isInSpecialState()) {
                allowSpecial = true;
            }
            else {
                allowSpecial = false;
            }
            for (int i = 0; i < this.entities.size(); ++i) {
                final Actor actor4 = (Actor)this.entities.elementAt(i);
                if (actor4 instanceof MapObject && actor4.lastIndex != Actor.defaultCounter) {
                    final MapObject mapObject = (MapObject)actor4;
                    if ((mapObject.typeId != 6 || allowSpecial) && (mapObject.typeId != 18 || allowSpecial)) {
                        actor4.drawState();
                    }
                }
            }
        }
        if (Log2.profiling) {
            Profiler.end();
        }
        if (Log2.profiling) {
            Profiler.begin();
        }
        if (this.showVehicles) {
            this.renderZones(true);
        }
        if (Log2.profiling) {
            Profiler.end();
        }
        // The building being placed is drawn last so it is never hidden behind others.
        if (this.activeBuilding != null && this.activeBuilding.pickable && (this.state == 2 || this.state == 3) && this.showVehicles && (!(this.activeBuilding.state instanceof TimedProductionState) || this.activeBuilding.visible)) {
            this.activeBuilding.drawState();
        }
        for (int i = 0; i < this.collectables.size(); ++i) {
            ((Actor)this.collectables.elementAt(i)).drawState();
        }
        for (int i = 0; i < this.collectables.size(); ++i) {
            final Collectable collectable = (Collectable)this.collectables.elementAt(i);
            // Amount labels for resource collectables in flight, drawn twice for a shadow; id -5
            // is converted for display.
            if (collectable.collectableId < 0 && collectable.state2 != 3 && collectable.state2 != 0) {
                final Camera cityState4 = com.solsatra.android.GAND.balance.CityManager.getCityState();
                final int x = collectable.getX();
                final int y = collectable.getY();
                final int textX = x - cityState4.worldToScreenX(0);
                final int textY = y - cityState4.worldToScreenY(0);
                FontManager.resetFonts();
                FontManager.setFontStyle(4);
                final int count = collectable.count;
                final int amount = (collectable.collectableId == -5) ? Inventory.toDisplayAmount(count) : count;
                final String amountText = StringTable.formatNumber(amount);
                final String label = StringTable.getFormat(16513).with(amountText).build();
                // Shadowed text: dark copy offset first, then the text itself
                FontManager.drawText(label, textX + 2, textY + 2, 68);
                FontManager.setFontStyle(0);
                FontManager.drawText(label, textX, textY, 68);
            }
        }
        Log2.setZoom(100.0f);
        if (Log2.profiling) {
            Profiler.begin();
        }
        // After drawing, visible actors leave their state through refreshActors.
        this.refreshActors();
        if (Log2.profiling) {
            Profiler.end();
        }
        this.hud.drawState();
        // The board is hidden while a dialog shows.
        if (!DialogManager.getInstance().isShowing()) {
            this.board.drawState();
        }
        if (Log2.profiling) {
            Profiler.end();
        }
    }
    
    public Pedestrian spawnPedestrian(final int n, int gridX, int gridY) {
        // Kind 0 pedestrian at the grid cell; off-grid tiles pass a null cell to init.
        final MapNode cell = this.grid.getCell(gridX, gridY);
        final Pedestrian pedestrian = new Pedestrian();
        pedestrian.init(0, n, this, cell);
        this.addEntity(pedestrian);
        return pedestrian;
    }
    
    public final Camera getCamera() {
        return this.camera;
    }
    
    public final int getNextId() {
        return this.nextId;
    }
    
    public final int allocateId() {
        // Returns the current id, then increments.
        return this.nextId++;
    }
    
    public final void resetUnits() {
        // Clears the static touched object and resets every building.
        CityManager.touchedObject = null;
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian)this.entities.elementAt(i);
            }
            else if (this.entities.elementAt(i) instanceof CityBuilding) {
                ((CityBuilding)this.entities.elementAt(i)).reset();
            }
        }
    }
    
    public final void markSpecialPedestrians() {
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian)this.entities.elementAt(i);
                // Active or waiting pedestrians are marked timed.
                if (pedestrian.isActive() || pedestrian.isWaiting()) {
                    pedestrian.timedActive = true;
                }
            }
        }
    }
    
    public final int countActivePedestrians() {
        int count = 0;
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof Pedestrian && ((Pedestrian)this.entities.elementAt(i)).isActive()) {
                ++count;
            }
        }
        return count;
    }
    
    public final boolean removeEntity(final Actor actor) {
        // Removes the first occurrence and reports whether it was present.
        return this.entities.removeElement(actor);
    }
    
    public final Pedestrian findReadyPedestrian() {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian)actor;
                // The first queued and ready pedestrian.
                if (pedestrian.isQueued() && pedestrian.isReady()) {
                    return pedestrian;
                }
            }
        }
        return null;
    }
    
    CityBuilding findUnitAt() {
        // First a building hit test, then a point test skipping category 4 and most category 2,
        // then the building recorded on the touched tile.
        CityBuilding cityBuilding = this.findBuildingAtTouch();
        if (cityBuilding == null) {
            this.updateTouchPosition();
            final int cellX = this.cellX;
            final int cellY = this.cellY;
            int i = this.entities.size() - 1;
            while (i >= 0) {
                if (this.entities.elementAt(i) instanceof CityBuilding) {
                    cityBuilding = (CityBuilding)this.entities.elementAt(i);
                    if (cityBuilding.category == 4 || (cityBuilding.category == 2 && !isSpecialType(cityBuilding.type))) {
                        --i;
                        continue;
                    }
                    if (cityBuilding.containsPoint(cellX, cellY)) {
                        return cityBuilding;
                    }
                }
                --i;
            }
            this.refreshTouch();
            cityBuilding = this.getBuildingAt(this.viewX, this.viewY);
        }
        return cityBuilding;
    }
    
    public final void resetPedestrianAnimations() {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian)actor;
                // Active pedestrians in state 1 substate 2 go back to substate 0.
                if (pedestrian.isActive() && pedestrian.state == 1 && pedestrian.subState == 2) {
                    pedestrian.changeState(1, 0);
                }
            }
        }
    }
    
    public final void dismissPendingPedestrian() {
        // Removes the pending pedestrian and returns the building screen to its main page, showing
        // the purchase menu.
        if (this.pendingPedestrian != null) {
            if (EditHud.getInstance().active) {
                EditHud.getInstance().hide();
            }
            this.removeEntity(this.pendingPedestrian);
            this.pendingPedestrian = null;
            final BuildingScreen buildingScreen = BuildingScreen.getInstance();
            if (buildingScreen.state != 0) {
                Analytics.logEvent(26);
                Log2.reset();
                buildingScreen.resetToMain();
                final PurchaseMenu purchaseMenu = PurchaseMenu.getInstance();
                if (!purchaseMenu.active) {
                    purchaseMenu.show(true);
                }
                buildingScreen.state = 0;
                Log2.frameLimitEnabled = true;
            }
            this.setCityState(0);
        }
    }
    
    public final void updateProgress() {
        // Worked: pieceWidth 10 at 50% gives 10 * (20 + 40) / 100 = 6; gains shrink as the player
        // nears the goal.
        this.gainedProgress += this.pieceWidth * (20 + (100 - this.getProgressPercent()) * 80 / 100) / 100;
    }
    
    public final int getProgressPercent() {
        // gainedGoal must be non-zero.
        return this.gainedProgress * 100 / this.gainedGoal;
    }
    
    public final CityGrid getGrid() {
        return this.grid;
    }
    
    public final boolean isInActiveState() {
        // Any state but 0, 1 and 4.
        return this.state != 0 && this.state != 1 && this.state != 4;
    }
    
    public final void touchUnits() {
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)this.entities.elementAt(i);
            }
        }
    }
    
    public final int computeBonus() {
        // Worked: a sum of 30 becomes 15 plus 5 = 20; a sum of 1 becomes 1 plus 5 = 6; a sum of 0
        // stays 0.
        int noBonus = 0;
        int total = 0;
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)this.entities.elementAt(i);
                if (cityBuilding.category == 0) {
                    total += GameBalance.getValue(0, 7, cityBuilding.buildingId);
                }
            }
        }
        if (total > 0) {
            total = Math.max(1, total * 50 / 100);
        }
        return total > 0 ? total + 5 : noBonus;
    }
    
    public final int countQueuedPedestrians() {
        int count = 0;
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof Pedestrian && ((Pedestrian)this.entities.elementAt(i)).isQueued()) {
                ++count;
            }
        }
        return count;
    }
    
    public final void updateMarkers() {
        // Hotspot row 3 sets the first corner, row 2 the second, when on the grid.
        final MapNode anchorPoint = this.getAnchorPoint(3);
        if (anchorPoint != null) {
            CityManager.firstX = anchorPoint.x;
            CityManager.firstY = anchorPoint.y;
        }
        final MapNode anchorPoint2 = this.getAnchorPoint(2);
        if (anchorPoint2 != null) {
            CityManager.secondX = anchorPoint2.x;
            CityManager.secondY = anchorPoint2.y;
        }
    }
    
    public final int indexOfEntity(final Actor actor) {
        // -1 for null.
        if (actor == null) {
            return -1;
        }
        return this.entities.indexOf(actor);
    }
    
    public Pedestrian getOrCreatePedestrian(final int n, final int gridX, final int gridY) {
        // Always spawns a new enabled kind 2 unit.
        return this.spawnUnit(n, gridX, gridY, true);
    }
    
    public final Vector listPedestrians() {
        return this.getBuildingsFiltered(true, false);
    }
    
    public final Vector listVehicles() {
        return this.getBuildingsFiltered(false, true);
    }
    
    public final Vector listCivilianUnits() {
        final Vector vector = new Vector();
        for (int i = 0; i < this.entities.size(); ++i) {
            final Object element = this.entities.elementAt(i);
            if (element instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)element;
                // Category 0 and 1 buildings not being moved, and category 1 only when not locked;
                // other categories are left out.
                if ((cityBuilding.category != 0 || (cityBuilding.state instanceof TurnState || cityBuilding.state instanceof PanelState || cityBuilding.state instanceof DragState)) && (cityBuilding.category != 1 || (cityBuilding.state instanceof TurnState || cityBuilding.state instanceof PanelState || cityBuilding.state instanceof DragState || cityBuilding.isLocked()))) {
                    continue;
                }
                vector.addElement(element);
            }
        }
        return vector;
    }
    
    public final CityBuilding findLeaderUnit() {
        final Vector lairs = this.getLairs();
        for (int i = 0; i < lairs.size(); ++i) {
            final Object element = lairs.elementAt(i);
            if (element instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)element;
                // The first active lair.
                if (cityBuilding.isActive) {
                    return cityBuilding;
                }
            }
        }
        return null;
    }
    
    public final CityBuilding findSelectableUnit() {
        final Vector lairs = this.getLairs();
        for (int i = 0; i < lairs.size(); ++i) {
            final Object element = lairs.elementAt(i);
            if (element instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)element;
                // The first lair next to a road.
                if (cityBuilding.isNextToRoad()) {
                    return cityBuilding;
                }
            }
        }
        return null;
    }
    
    public final CityBuilding getFirstUnit() {
        final Vector lairs = this.getLairs();
        if (lairs.size() > 0) {
            return (CityBuilding)lairs.elementAt(0);
        }
        return null;
    }
    
    public final CityBuilding findUnitOfType28() {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Object element = this.entities.elementAt(i);
            if (element instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)element;
                if (cityBuilding.category == 0 && cityBuilding.buildingId == 28) {
                    return cityBuilding;
                }
            }
        }
        return null;
    }
    
    public final void clearAll() {
        // Map object sprites are released before the lists are emptied.
        this.collectables.removeAllElements();
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof MapObject) {
                ((MapObject)actor).sprite3.release();
                this.entities.removeElementAt(i--);
            }
        }
        this.entities.removeAllElements();
        this.decorations.removeAllElements();
    }
    
    public final boolean isInSpecialState() {
        // States 6, 7, 8 and 10 are the minigames.
        return this.state == 6 || this.state == 7 || this.state == 8 || this.state == 10;
    }
    
    public final boolean isStateActive() {
        // True when the current minigame's tutorial mode is on.
        return (this.state == 6 && this.flagMode6) || (this.state == 7 && this.flagMode7) || (this.state == 8 && this.bonusMode) || (this.state == 10 && this.exitEnabled);
    }
    
    public final CityBuilding getSpecialUnit() {
        // Looked up once and cached
        for (int i = 0; this.specialUnit == null && i < this.entities.size(); ++i) {
            final Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof CityBuilding) {
                final CityBuilding specialUnit = (CityBuilding)actor;
                if (specialUnit.category == 3) {
                    this.specialUnit = specialUnit;
                }
            }
        }
        return this.specialUnit;
    }
    
    static {
        CityManager.firstX = 49;
        CityManager.firstY = 53;
        CityManager.secondX = 51;
        CityManager.secondY = 33;
        CityManager.depthComparator = new StateComparator();
        CityManager.pedestrianDrawCount = 0;
        CityManager.unitDrawCount = 0;
        CityManager.otherDrawCount = 0;
    }

    public boolean introPending;
    public int tutorialHint;
    
    public final boolean isActiveState() {
        // States 1, 2 and 3 are picking and placing a building.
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
                // Categories 0, 1 and 3 count.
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
                // False when any busy pedestrian is in state 5 substate 0.
                if (pedestrian.isBusy() && pedestrian.state == 5 && pedestrian.subState == 0) {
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
        // State 10 with 3 throws needed; decoys placed at hotspot row 61, and in tutorial mode the
        // tutorial starts.
        this.setCityState(10);
        this.elapsed = 0;
        this.bonusCount2 = 0;
        this.finishGoal = 3;
        GLLib.platformRequest("SCREEN_ORIENTATION_LANDSCAPE");
        final MinigameScreen instance = MinigameScreen.getInstance();
        ScreenManager.dialogShown = true;
        instance.setEnabled(true);
        instance.getComponent(0).setVisible(!com.solsatra.android.GAND.balance.CityManager.getCurrentCity().exitEnabled);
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
        this.camera.moveToTarget(anchorPoint.pixelX + 64, anchorPoint.pixelY, 1000, 0, 2);
        this.camera.zoomTo(0, 100, 1000, 2);
        Camera.setCanScrollX(false);
        // City villains and random walks stop.
        EnemyAi.preferTargeting = false;
        UnitBrain.randomEnabled = false;
    }
    
    public final void unlockAllBuildings() {
        Log2.log("CHEATS: ", "Unlock All Buildings!");
        for (int i = 0; i < this.entities.size(); ++i) {
            final Object element = this.entities.elementAt(i);
            if (element instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)element;
                // Lairs become visible and ready, category 4 visible.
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
        // goal must be non-zero.
        return this.progress * 100 / this.goal;
    }
    
    public final int getRoarLevel() {
        final int totalCounts = this.totalCounts();
        // Worked: a total of 25 meets threshold 20 at index 2, giving 158.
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
                // Index 3 and up gives 6, lower gives 3.
                return (i > 2) ? 6 : 3;
            }
        }
        return 3;
    }
    
    public final int getRemainingCapacity() {
        return this.capacity - this.kidCount;
    }
    
    public final int getTimeMultiplier() {
        // Worked: 65000 ms left gives 3; under 20000 gives 0, which becomes 1.
        final int multiplier = (this.gameTime - this.elapsed) / 20000;
        return (multiplier == 0) ? 1 : multiplier;
    }
    
    public final int getMagicMultiplier() {
        int matches = 0;
        for (int i = 0; i < this.laneTypes.length; ++i) {
            matches = ((this.laneTypes[i] == CityManager.targetType) ? (matches + 1) : matches);
        }
        // Two wins: totalCounts 35 with batchSize 10 gives 5; capped at 10.
        if (matches >= 2) {
            final int multiplier = this.totalCounts() / this.batchSize + 2;
            return (multiplier > 10) ? 10 : multiplier;
        }
        return 1;
    }
    
    public final int getProductionRate() {
        return (int)(this.getTotalProduction() * this.getTimeMultiplier() * 100.0f / 100.0f);
    }
    
    public final int getAltProductionRate() {
        return (int)(this.sumProgress() * this.getTimeMultiplier() * 100.0f / 100.0f);
    }
    
    public final int getMagicProduction() {
        final float totalProduction = this.getTotalProduction();
        Log2.print("SCAR MINIGAME MAGIC " + (int)(this.getMagicMultiplier() * totalProduction * 300.0f / 100.0f) + "production: " + totalProduction + ", multiplier: " + this.getMagicMultiplier() + ", roar_mult: 300");
        // 300 percent of production times the multiplier.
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
                    // Magic per production second over collectable category 0 buildings.
                    total = (float)(total + 1.0 * cityBuilding.getMagicAmount() / cityBuilding.getProductionTime());
                }
            }
        }
        return total;
    }
    
    public final void finishPlacement() {
        // Ends placement: the building is dropped as active and the city returns to state 0.
        this.canMove = true;
        final CityBuilding activeBuilding = this.activeBuilding;
        this.activeBuilding = null;
        this.setCityState(0);
        this.updatePanel();
        // A new building opens the shop, and each resident has a 10% chance of action 6.
        if (this.exitRequested) {
            StorePanel.getInstance().openShop();
            final Pedestrian[] collectAllCitizens = this.collectAllCitizens();
            for (int i = 0; i < collectAllCitizens.length; ++i) {
                if (Log2.randomInt(0, 100) < 10) {
                    collectAllCitizens[i].triggerAction(6);
                }
            }
        }
        this.addAndTrack(activeBuilding);
        activeBuilding.setRotation(0);
        if (this.exitRequested) {
            // From storage: category 0 resumes producing (building 28 by its stored timer),
            // category 1 waits.
            if (this.isBonus) {
                GameEvents.isSupported();
                if (activeBuilding.category == 0) {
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
                        (activeBuilding.pendingEffect = MapObject.createAtCell(36, -1, this, com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getCell(activeBuilding.getCenterTileX(), activeBuilding.getCenterTileY()), true)).fixed = true;
                    }
                    activeBuilding.isPending = true;
                    activeBuilding.setState(IdleState2.getInstance());
                }
            }
            else if (activeBuilding.category == 1) {
                activeBuilding.isPending = true;
                activeBuilding.setState(IdleState2.getInstance());
                Inventory.add(3, activeBuilding.getCoinAmount());
                final MapNode cellClamped = activeBuilding.map.grid.getCellClamped(activeBuilding.getTileColumn() + activeBuilding.getWidthTiles() / 2 + 1, activeBuilding.getTileRow() + activeBuilding.getHeightTiles() / 2 - 1);
                Collectable.spawn(-5, activeBuilding.getCoinAmount(), activeBuilding.map.nextId, activeBuilding.map, cellClamped, 0, true);
                Bonuses.onBuildingPlaced(activeBuilding.buildingId);
                Analytics.track(99);
                Analytics.track(43);
                if (activeBuilding.buildingId == 10) {
                    (activeBuilding.pendingEffect = MapObject.createAtCell(36, -1, this, com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getCell(activeBuilding.getCenterTileX(), activeBuilding.getCenterTileY()), true)).fixed = true;
                }
            }
            else {
                // A new category 0 building starts its build countdown.
                activeBuilding.setState(CountdownState2.getInstance());
                MilestoneManager.tryCompleteMilestone();
                DmkOnline.reportBuilding(activeBuilding);
                if (activeBuilding.category == 0 && activeBuilding.buildingId == 2) {
                    Bonuses.dismissPanel();
                }
            }
        }
        else {
            // A moved building goes back to its saved state.
            if (activeBuilding.category == 1) {
                activeBuilding.isPending = true;
                if (activeBuilding.buildingId == 10) {
                    (activeBuilding.pendingEffect = MapObject.createAtCell(36, -1, this, com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getCell(activeBuilding.getCenterTileX(), activeBuilding.getCenterTileY()), true)).fixed = true;
                }
            }
            activeBuilding.restoreState();
        }
        // The footprint is recorded at the final position.
        this.placeBuildingAtCursor(activeBuilding);
        if (this.exitRequested && !this.isBonus) {
            CatalogHolder.instance.sendEvent(121, activeBuilding.buildingId, activeBuilding.type, -1, -1);
        }
        // A stored building takes level and timestamp from storage and leaves it.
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
        // The building goes back to storage with its coin amount refunded.
        final CityBuilding activeBuilding = this.activeBuilding;
        this.activeBuilding = null;
        this.setCityState(0);
        GameEvents.isSupported();
        if (activeBuilding.pendingEffect != null) {
            this.detachQueued(activeBuilding.pendingEffect);
            activeBuilding.pendingEffect = null;
        }
        Analytics.track(90);
        ShopManager.storeBuilding(activeBuilding);
        activeBuilding.setState(BuildingStateStoring.getInstance());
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
                // Borders are marked again for standing buildings, since clearing one border can
                // clear tiles a neighbour's border shares.
                if (!(cityBuilding.state instanceof TurnState) && !(cityBuilding.state instanceof DragState)) {
                    if (cityBuilding.state instanceof PanelState) {
                        continue;
                    }
                    this.screenToTile(cityBuilding.getX(), cityBuilding.getY());
                    this.markBorder(this.viewX, this.viewY, cityBuilding.getWidthTiles(), cityBuilding.getHeightTiles(), cityBuilding.getBasePadding(), true);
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
                        // Buildings except ids 0, 9, 10, 11, 23 and 29 count, and not the one
                        // being moved.
                        if (cityBuilding.buildingId != 0 && cityBuilding.buildingId != 9 && cityBuilding.buildingId != 10 && cityBuilding.buildingId != 11 && cityBuilding.buildingId != 23 && cityBuilding.buildingId != 29) {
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
        // Stored slots count too: type 0 as one building, type 1 as decorations.
        for (int slotCount = ShopManager.firstFreeBuildingSlot(), j = 0; j < slotCount; ++j) {
            final int buildingType = ShopManager.getBuildingType(j);
            if (buildingType == 0) {
                ++buildings;
            }
            else if (buildingType == 1) {
                decorations += ShopManager.getBuildingType(j);
            }
        }
        if (decorations < 0) {
            decorations = 0;
        }
        // Task 2 gets the building count and task 3 the decorations.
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
        // A category 1 building at the anchor hotspot starts in state 3, saved for a cancel.
        final CityBuilding building = CityBuilding.create(1, buildingId, this, 0);
        this.addEntity(building);
        building.isPending = false;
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
        // Built cost of category 0 buildings plus stored ones plus character prices.
        for (int i = 0; i < buildingsFiltered.size(); ++i) {
            total += ((CityBuilding)buildingsFiltered.elementAt(i)).getTotalBuildCost();
        }
        for (int j = 0; j < ShopManager.firstFreeBuildingSlot(); ++j) {
            int slotValue;
            if (ShopManager.getBuildingType(j) == 0) {
                slotValue = 0;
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
            final int itemIndex = ShopManager.findIndexByItemId(1, ((Pedestrian)readyItems.elementAt(l)).characterType);
            total += Math.abs(ShopManager.getCount(1, itemIndex) - ShopManager.getCount(1, (itemIndex > 0) ? (itemIndex - 1) : 0));
        }
        return total;
    }
    
    public final void scheduleAlerts() {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)actor;
                if (cityBuilding.isVisitableBuilding() && !cityBuilding.isVisitUnlocked) {
                    // Four inventory entries below the social type are set to 1.
                    for (int socialType = cityBuilding.getSocialType(), j = 0; j < 4; ++j) {
                        Inventory.set(socialType - j, 1);
                    }
                }
            }
        }
    }
    
    public final MapNode getSpawnTile() {
        final CityBuilding specialUnit = this.getSpecialUnit();
        // The cell one tile left and three down from the special building.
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
        // Seconds until the next villain, or -1.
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
        // Worked: thresholds 2 and 12 with 5 uncaught give 100 - 500 / 9 = 45.
        final int value = this.animCount - this.kidCount;
        if (value <= this.lowThreshold) {
            return 100;
        }
        if (value >= this.highThreshold) {
            return 0;
        }
        return 100 - value * 100 / (this.highThreshold - this.lowThreshold - 1);
    }
    
    public final int getLevel() {
        // Worked: thresholds 0, 5, 10, 15 and 7 uncaught give index 1, level 3; 15 or more give 1.
        final int diff = this.animCount - this.kidCount;
        int index = -1;
        for (int i = 0; i < 4; ++i) {
            if (index == -1) {
                if (diff < this.levelThresholds[i]) {
                    index = i - 1;
                }
            }
        }
        return 4 - ((index == -1) ? 3 : index);
    }
    
    public final void queueTutorialHint() {
        // Freezes the minigame and shows the hint.
        if (this.introPending) {
            this.frozen = true;
            LoadingLayer2.showSimple();
        }
    }
    
    public final void advanceTutorial() {
        if (this.flagMode6) {
            ++this.tutorialStep;
            Log2.log("MINIGAME ZURG: ", "Advance tutorial step -> " + this.tutorialStep);
            // After step 3 the tutorial ends and the timed round starts.
            if (this.tutorialStep >= 4) {
                this.flagMode6 = false;
                Camera.canScrollX = true;
                Camera.setCanZoom(true);
                this.tutorialStep = -1;
                LoadingLayer2.hide();
                HudScreen.getInstance().setMode(HudScreen.MODE_NONE);
                this.startTimedRound();
            }
            else {
                LoadingLayer2.getInstance().getWidget(14).setVisible(false);
                switch (this.tutorialStep) {
                    case 0: {
                        this.tutorialHint = 1;
                        HudScreen.getInstance().setMode(HudScreen.MODE_FIRST);
                        break;
                    }
                    case 1: {
                        HudScreen.getInstance().setMode(HudScreen.MODE_FIRST);
                        break;
                    }
                    case 2: {
                        HudScreen.getInstance().setMode(HudScreen.MODE_SECOND);
                        break;
                    }
                    case 3: {
                        HudScreen.getInstance().setMode(HudScreen.MODE_FIRST);
                        this.tutorialHint = 3;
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
        // Each unit's bonus is set from table 23 by the number of overlapping units with a
        // different id.
        final Vector listCivilianUnits = this.listCivilianUnits();
        for (int i = 0; i < listCivilianUnits.size(); ++i) {
            final CityBuilding cityBuilding = (CityBuilding)listCivilianUnits.elementAt(i);
            cityBuilding.clearNeighbourBonus();
            int neighbours = 0;
            for (int j = 0; j < listCivilianUnits.size(); ++j) {
                final CityBuilding cityBuilding2 = (CityBuilding)listCivilianUnits.elementAt(j);
                if (cityBuilding2.buildingId != cityBuilding.buildingId && this.boxesOverlap(cityBuilding, cityBuilding2) && cityBuilding.getBaseCost() > 0) {
                    ++neighbours;
                }
            }
            cityBuilding.setNeighbourBonus(GameBalance.getValue(23, 1, neighbours));
        }
        UnitBrain.buildWeights();
        EnemyAi.rebuildCandidates();
    }
    
    public final int countMatching(final int unused, final int buildingId, final int group) {
        int count = 0;
        for (int i = 0; i < this.entities.size(); ++i) {
            final Object element = this.entities.elementAt(i);
            if (element instanceof CityBuilding) {
                final CityBuilding cityBuilding = (CityBuilding)element;
                // Category 1 buildings by id, group, or all when both are unset.
                if (cityBuilding.category == 1 && cityBuilding.canBeCollected() && !cityBuilding.isHidden() && ((group <= 0 && buildingId < 0) || (group == 0 && cityBuilding.buildingId == buildingId) || (group != 0 && group == BuildingTable.getBonus(cityBuilding.category, cityBuilding.buildingId)))) {
                    ++count;
                }
            }
        }
        return count;
    }
    
    static {
        CityManager.flagCount = 4;
        CityManager.targetType = 1;
    }


    /** A building of the category with that id stands in the city. */
    public final boolean hasItem(int category, Integer id) {
        for (int i = 0; i < entities.size(); i++) {
            // Compares the category and id to each building.
            Object o = entities.elementAt(i);
            if (o instanceof CityBuilding && ((CityBuilding) o).category == category && ((CityBuilding) o).buildingId == id.intValue()) return true;
        }
        return false;
    }

    public final boolean hasCharacter(Integer type) { return findCharacterByType(type.intValue()) != null; }

    public final Vector getBuildingsReady() { return getBuildingsFiltered(false, true); }

    public final Vector collectPedestrians(Vector output) {
        collectAllBuildings(output);
        return output;
    }

    /** Hint targets TycoonGameState applies when it enters the city (-1 = none). */
    public int pendingDialogGroup = -1;
    public int pendingStep = -1;
    public int handMenuTarget = -1;
    public int handActorTarget = -1;
    public int handCharacterTarget = -1;

    /** The game state was entered: the city's own events run. */
    public final void onStateEntered() { setPaused(true); }

    /** A building is being placed or moved, or a minigame runs. */
    public final boolean isBusy() { return activeBuilding != null || isInSpecialState(); }

    public final CityBuilding findObject(int category, int id) { return findBuildingById(category, id); }

    /** The character of the type in the city (quest slots and NPCs), or null. */
    public final Pedestrian getPedestrian(int type) { return findBuildingByType(type); }
    public final Pedestrian getNpc(int type) { return findBuildingByType(type); }
    public final CityBuilding getBuilding(int category, int id) { return findBuildingById(category, id); }

    /** Stops the map (isPaused) while a full-screen layer or the options bar covers it. */
    public static void setMapPaused(boolean p) { paused = p; }

    /** Reads a saved city (balance.CityManager's name for loadFromRms). */
    public static CityManager loadCity(int mapId, DataInputStream stream, int version) { return loadFromRms(mapId, stream, version); }

    /** The character of the type (screens' name). */
    public final Pedestrian getBuilding(int type) { return findBuildingByType(type); }
    /** The building being placed, moved or acted on. */
    public final CityBuilding getBuilding() { return activeBuilding; }
    public final Pedestrian findBuilding(int type) { return findBuilding(type, false); }
    public final Pedestrian spawnVillain(int type) { return spawnVillain(type, false, -1); }
    public final void showHints(boolean visible, int state) { showHints(visible, new int[]{state}); }

    /** The fog cursor object while a fog tile is being rubbed (FogRubState). */
    public MapObject fogItem;

    public final MapNode getLandmarkCell(int index) { return getAnchorPoint(index); }
    public final MapNode getWaypoint(int index) { return getAnchorPoint(index); }
    public final void worldToTile(int x, int y) { screenToTile(x, y); }
    public final MapNode getTileCell(int x, int y) { return getCell(x, y); }
    public final Pedestrian getPedestrianById(int type) { return findBuildingByType(type); }
    public final Actor getActorById(int index) { return getEntity(index); }
    public final int getActorId(Actor actor) { return indexOfEntity(actor); }
    public final void registerBuilding(CityBuilding building) { addAndTrack(building); }
    public final boolean hasUnit(int type) { return hasBuildingOfType(type); }
    public final CityBuilding findBuildingFor(Pedestrian occupant) { return findBuildingOccupiedBy(occupant); }
    public final Vector getBuildings() { return getBuildingsFiltered(false, false); }
    public final MapNode pickTile(int retryMode) { return pickRandomTile(retryMode); }
    public final MapNode pickFallbackTile(int retryMode) { return pickRandomTile(retryMode); }
    public final boolean removeBuilding(CityBuilding building) { return removeUnit(building); }
    public final void refresh() { refreshPositions(); }
    private Pedestrian createUnit(int type, int x, int y) { return spawnPedestrian(type, x, y); }
    public final void setTutorialFlag(int trigger) { onTutorialTrigger(trigger); }
    public final boolean canStartMinigame() { return !isInSpecialState(); }
    public final void triggerMinigameEnd() { finishRound(); }
    public final CityBuilding findCharacterFor(Pedestrian occupant) { return findBuildingOccupiedBy(occupant); }
    public final Pedestrian getCharacter(int type) { return findBuildingByType(type); }
    public final Pedestrian findCharacter(int type) { return findBuildingByType(type); }
    public final boolean hasPedestrian(int type) { return hasBuildingOfType(type); }
    public final CityBuilding getMainCharacter() { return findBuildingById(0, 28); }
    /** How many more of an item the player may build now (the store's stock). */
    public final int getAvailableCount(int category, int id) { return getRemainingBuildTime(category, id); }
    public final int getBuildingCount(int category, int id) { return countBuildings(category, id); }
    public final int getItemCount(int category, int id) { return countBuildings(category, id); }
    /** Owned count of an item (placed plus stored), which table 22 turns into the level allowing one more. */
    public final int getItemPoints(int kind, int type) { return getBuildTime(kind, type); }
    public final MapNode getNode(int index) { return getAnchorPoint(index); }
    public final boolean hasNode(int index) { return getAnchorPoint(index) != null; }
    public final void setCityMode(int index) { setCityState(index); }
    public final void pointToTile(int x, int y) { screenToTile(x, y); }
    public final void selectBuildingType(int index) { selectBuilding(index); }
    /** A menu opens: the building selected on the map (if any) is let go, as a refused lift does. */
    public final void cancelPending() { if (activeBuilding != null) { cancelBuilding(); setCityState(0); } }
    public static void resetBuildings() { refreshBuildings(); }
    public static CityManager loadFromState(int mode, CityManager source) { return createCopy(mode, source); }
    /** Two fingers are down on the current city (pinch zoom in progress). */
    public static void setKtFlag(boolean twoFingers) {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        if (city != null) city.zooming = twoFingers;
    }
    public final void setBuildUnlocked(boolean unlocked) { this.canBuild = unlocked; }
    public final void setShopUnlocked(boolean unlocked) { this.canSell = unlocked; }
    public final void setCharactersUnlocked(boolean unlocked) { requestExit(unlocked); }
    public final void setInputEnabled(boolean enabled) { this.allowInput = enabled; }
    public final CityBuilding findBuilding(Pedestrian occupant) { return findBuildingOccupiedBy(occupant); }
    public final boolean removeUnit(Pedestrian unit) { return removeEntity(unit); }
    public final void addProgress() { updateProgress(); }
    public final void sendTrigger(int trigger) { onScarTutorialTrigger(trigger); }
    /** The park points (resource 3) changed: the attractions and decorations owned are counted again. */
    public final void updateCities() { updateCounters(); }
    public final Pedestrian getChild(int type) { return findBuildingByType(type); }
    public final CityBuilding findEntry(Pedestrian occupant) { return findBuildingOccupiedBy(occupant); }
    public final Pedestrian findEntry(int type) { return findBuildingByType(type); }

    /** The lair a quest's minigame action points at: the active one, else the first. */
    public final Actor findMinigameTarget() { CityBuilding lair = findLeaderUnit(); return lair != null ? lair : getFirstUnit(); }
    /** Characters living in the city (profile value "_characters_amount"). */
    public final int getCharacterCount() { return countActivePedestrians(); }
    /** Building-menu settings (CityBuilding.fillInfoMenu): the info tab is on unless a setting turns it off. */
    public static final class Options { public boolean infoTabEnabled = true; }
    private static final Options options = new Options();
    public static Options getOptions() { return options; }

    /**
     * Bought or given characters arrive in the city (store purchase, bundle, free unlock, gift,
     * debug offer): each type is placed as a new unit (placeUnit) at the city's anchor tile 0.
     * fromGift is true for a customer-care gift; placement is the same.
     */
    public final void addCharacters(boolean fromGift, int... types) {
        MapNode entry = getAnchorPoint(0);
        // The anchor's row-major index goes through placeUnit, which turns it back into the same
        // cell.
        for (int i = 0; i < types.length; i++) placeUnit(types[i], entry.y * grid.width + entry.x);
    }
    public final void applyPurchase(boolean fromGift, int type) { addCharacters(fromGift, type); }
    public final void setUnitsOwned(boolean fromGift, int... types) { addCharacters(fromGift, types); }
    public final void enterCity(boolean fromGift, int type) { addCharacters(fromGift, type); }
    public final void addCity(boolean fromGift, int type) { addCharacters(fromGift, type); }
    public final void setItemFlag(boolean fromGift, int type) { addCharacters(fromGift, type); }
    public final void registerItem(int type) { addCharacters(false, type); }
    public final void activateOffers(int[] types) { addCharacters(false, types); }
    /** Debug: puts every level of the building type on free cells (spawnCharacters). */
    public final void placeAll(int type) { spawnCharacters(type); }
    public final boolean isLoaded() { return loaded; }
    public final boolean isLoading() { return !loaded; }
    /** The city theme (music 21, as PauseMenuLayer restarts it) is playing. */
    public final boolean isMusicPlaying() { return Analytics.isPlaying(21); }
    /** XP is added only while set (Inventory.addResourceAmount); the debug page's "XP Active" (FlowDebugScreen button 36) turns it off. */
    public boolean xpActive = true;
    /** Set when the edit HUD placed a further copy of a building already in the city. */
    public boolean autoPlaced;
    /** The tutorial pointer's hand on a city actor (selectActor); -1 clears it. */
    public final void setHighlight(int index) { selectActor(index); }
    /** A story popup (balance popup group) is on screen: city events wait until it closes. */
    public final void onPopupOpened(int group) { setPaused(false); }
    public final void onPopupClosed() { setPaused(true); }
}
