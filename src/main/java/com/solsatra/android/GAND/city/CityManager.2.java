package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.game.Analytics;
import com.solsatra.android.GAND.game.FrameTimer;
import com.solsatra.android.GAND.game.GameState;
import com.solsatra.android.GAND.game.LevelManager;
import com.solsatra.android.GAND.game.RmsManager;
import com.solsatra.android.GAND.game.SpriteBank;
import com.solsatra.android.GAND.game.TaskTracker;
import com.solsatra.android.GAND.screens.AnimationController;
import com.solsatra.android.GAND.screens.GuiLayerManager;
import com.solsatra.android.GAND.screens.HudScreen;
import com.solsatra.android.GAND.screens.LoadingLayer2;
import com.solsatra.android.GAND.screens.MinigameLoseScreen;
import com.solsatra.android.GAND.screens.MinigameRewardScreen;
import com.solsatra.android.GAND.screens.MinigameScreen2;
import com.solsatra.android.GAND.screens.MinigameWinScreen;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.ui.ButtonListener;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.android.GAND.util.Persistable;
import com.solsatra.android.GAND.util.Serializer;
import com.solsatra.android.GAND.view.Camera;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.tilemap.Image;
import com.solsatra.gllib.render.Renderer;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class CityManager implements ButtonListener, Persistable {
    public static int WALKING_ANIM = 19;
    private static int MINIGAME_COUNT = 4;
    public static int targetType = 1;
    private static int otherType = 2;
    private static boolean initialized = false;
    private static boolean paused = false;
    public static int currentMinigameState = -1;
    public int m_iXMap;
    public int m_iYMap;
    public int m_iXGrid;
    public int m_iYGrid;
    private int spawnCount;
    private int spawnTimer;
    public boolean canSave = true;
    private boolean autoScroll = true;
    public int nextId = 1;
    public boolean showGrid = true;
    public int menuSelectedIndex = -1;
    public int minY = -1;
    public int maxY = -1;
    public Vector entities = new Vector<>();
    public Vector collectables = new Vector<>();
    private boolean firstLoad = true;
    public ActionQueue[] decorLayers = {new ActionQueue(Log2.highDetail, false, 1), new ActionQueue(false, false, -1),
            new ActionQueue(Log2.highDetail, true, 3), new ActionQueue(false, true, -1)};
    private CityBuilding activeBuilding = null;
    private int grabOffsetX = 0;
    private int grabOffsetY = 0;
    private boolean cityEventsEnabled;
    public ConnectedState board;
    public int population;
    public int savedX;
    public int savedY;
    Collectable pendingCollectable;
    public boolean allowCommand;
    public boolean pendingSave;
    public boolean pendingExit;
    public int kind2Count;
    public int kind4Count;
    public Pedestrian mainActor;
    private boolean endTriggered;
    public Pedestrian jafarBuilding;
    private MapObject effectSprite;
    public int lastMenuAction;
    public int currentMinigame;
    private Pedestrian minigameTarget;
    private int pendingDelay;
    private int nextSpawnDelay;
    private boolean[] minigameUsed;
    private int lastSlot;
    public boolean flagMode6;
    private int countdownPhase;
    public boolean flagMode7;
    private int gainedProgress;
    private int progress;
    private int counter;
    private int bonusTime;
    private int roundLimit;
    private int pickedFirst;
    private int pickedSecond;
    public int[] laneTypes;
    private int[] counts;
    private int level;
    public boolean bonusMode;
    public int bonusCount2;
    public int bestCount;
    public boolean newRecord;
    private int mainLevelFrame;
    public Camera camera;

    private void readCity(DataInputStream stream, int version, boolean initAfterRead) throws IOException {
        Log2.log("RMS", "ReadAndOptionallyInit()!  INIT CITY AFTER READ (POST READ)?: " + initAfterRead);
        // The call's result is discarded; actors read below are appended to whatever is already in
        // the list.
        this.entities.isEmpty();
        Log2.clearLog();
        // Fields must be read in exactly the order they were written; any reordering or insertion
        // shifts every later value and corrupts the load.
        this.canSave = stream.readBoolean();
        this.autoScroll = stream.readBoolean();
        this.nextId = stream.readInt();
        this.spawnCount = stream.readInt();
        this.spawnTimer = stream.readInt();
        this.cityEventsEnabled = stream.readBoolean();
        this.population = stream.readInt();
        this.kind2Count = stream.readInt();
        this.kind4Count = stream.readInt();
        this.showGrid = stream.readBoolean();
        // These three are stored as single signed bytes, so saved values outside -128..127 cannot
        // round-trip.
        this.menuSelectedIndex = stream.readByte();
        this.minY = stream.readByte();
        this.maxY = stream.readByte();
        this.lastMenuAction = stream.readShort();
        this.pendingDelay = stream.readInt();
        this.nextSpawnDelay = stream.readInt();
        // Always a fresh array sized to MINIGAME_COUNT, so the save must hold exactly that many
        // flags.
        this.minigameUsed = new boolean[MINIGAME_COUNT];

        for (int i = 0; i < MINIGAME_COUNT; ++i) {
            this.minigameUsed[i] = stream.readBoolean();
        }

        this.lastSlot = stream.readInt();
        // Held as an index into the actor list and resolved only after actors are loaded and
        // attached; -1 means no target.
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

        // Entries may come back null; they keep their slot here so saved indices still line up,
        // and are removed further down.
        for (int i = 0; i < actorCount; ++i) {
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
        // An index into the collectables just read; a negative value means none, and an index past
        // the list end throws.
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
        // Saved camera coordinates are encoded and must pass through decodeCoord before use; zoom
        // is stored as is.
        this.camera.setState((int) Log2.decodeCoord(cameraX), (int) Log2.decodeCoord(cameraY), cameraZoom);
        this.savedX = stream.readInt();
        this.savedY = stream.readInt();
        Log2.log("RMS", "Read city! Quest HUD!");
        // The quest HUD block is always consumed, either into the HUD or skipped, so the stream
        // stays aligned for later fields.
        if (initAfterRead && GameState.getCurrentCity() == null) {
            Log2.readInto(stream, QuickHud.getInstance());
        } else {
            Log2.skip(stream);
        }

        if (initAfterRead) {
            Log2.log("RMS", "Read city! Post read Actors!");

            // Post-read wiring runs only when initialising; a building loaded mid-drag becomes the
            // active building again.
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
            // Resolved before null entries are removed, since the saved index counts those null
            // slots.
            this.minigameTarget = (Pedestrian) this.entities.elementAt(triggerIndex);
        }

        if (initAfterRead) {
            Log2.log("RMS", "Read city! Post read Collectables!");

            for (int i = 0; i < this.collectables.size(); ++i) {
                Collectable collectable = (Collectable) this.collectables.elementAt(i);
                collectable.container = this;
            }

            LevelManager.clearCurrentCharacter(this.entities, -1);
            Log2.log("RMS", "Read city! Post read city hand!");
            this.board.restoreTarget(this);
        }

        Log2.log("RMS", "Read city! Remove Actors!");

        // Stepping i back after a removal keeps the next element from being skipped when the list
        // shifts left.
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) == null) {
                this.entities.removeElementAt(i);
                --i;
            }
        }

        if (initAfterRead) {
            Log2.log("RMS", "Read city! m_iVillainGameRunning!");
            if (this.currentMinigame != -1) {
                // The running minigame is cleared first and then restarted through spawnVillain
                // with the saved delay, so it is not counted as already running.
                int villainType = CharacterDefinitions.fromFrameId(this.currentMinigame);
                this.currentMinigame = -1;
                this.spawnVillain(villainType, false, this.pendingDelay, false);
            }
        }

        Log2.log("RMS", "Read city! Achievements!");
        // The achievements block is read only for the city that is current or about to be;
        // otherwise it is skipped to keep alignment.
        boolean hasAchievements = stream.readBoolean();
        if (initAfterRead && hasAchievements && (this
                == GameState.getCityOrPending() || GameState.getCityOrPending() == null)) {
            Log2.readInto(stream, TaskTracker.get());
        } else {
            Log2.skip(stream);
        }

        Log2.log("RMS", "Read city! Timestamp!");
        // The first timestamp is read and discarded to keep the stream aligned.
        stream.readLong();
        long savedTime = stream.readLong();
        if (initAfterRead && (GameState.getCityOrPending() == null
                || GameState.getCityOrPending() == this)) {
            Log2.log("RMS", "Setting times");
            long now = FrameTimer.getTime();
            // Elapsed time is the gap since saving; if the clock reads earlier than the save, the
            // whole current time is used instead.
            if (now > savedTime) {
                FrameTimer.setElapsed((int) (now - savedTime));
            } else {
                FrameTimer.setElapsed((int) now);
            }

            // The flag is read in both branches so the stream is fully consumed either way.
            initialized = stream.readBoolean();
        } else {
            stream.readBoolean();
        }

        Log2.log("RMS", "Read city! END");
    }

    private void readVersioned(DataInputStream stream, boolean initAfterRead) throws IOException {
        int version = stream.readInt();
        Log2.log("RMS", "ReadIncludingCityType. Reading RMS Version: " + version);
        // Read only to advance past the header byte; the version is handed on but the byte is not
        // used.
        byte introFinal = stream.readByte();
        Log2.log("RMS", "ReadIncludingCityType. Reading Intro/Final Byte: " + introFinal);
        this.readCity(stream, version, initAfterRead);
    }

    private void loadCharacter(short[] data) {
        // Record layout: [2] and [3] are screen position, [5] character type, [6] visibility (1
        // means visible). A negative type spawns nothing.
        short characterType = data[5];
        short posX = data[2];
        short posY = data[3];
        Log2.debug("Loading character: " + characterType + "   pos:(" + posX + ", " + posY + ")");
        if (characterType >= 0) {
            // Fills m_iXGrid and m_iYGrid, which the next line reads.
            this.screenToTile(posX, posY);
            Pedestrian pedestrian = this.spawnPedestrian(characterType, this.m_iXGrid, this.m_iYGrid);
            pedestrian.initialize();
            pedestrian.active = true;
            pedestrian.visible = data[6] == 1;
        }
    }

    /**
     * Half-open rectangle: the left and top edges are inside, the right and bottom edges are not.
     * With rectX 10 and width 5, x of 10 through 14 count.
     */
    public static boolean isInsideRect(int x, int y, int rectX, int rectY, int width, int height) {
        return x >= rectX && y >= rectY && x < rectX + width && y < rectY + height;
    }

    /**
     * Tests the corners of each box against the other, in both directions.
     */
    private boolean boxesOverlap(CityBuilding first, CityBuilding second) {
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

    /**
     * Stores this round's outcome and progress difference at the current level, then moves to the
     * next level.
     */
    private void recordResult(boolean won) {
        this.laneTypes[this.level] = won ? targetType : otherType;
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
            boolean matchWon = wins >= 2;
            Analytics.setMusicEnabled(false);
            Analytics.setSfxEnabled(false);
            Log2.log("MINIGAME ZURG: ", "Nothing to see here, go back home!!!");
            GLLib.setOrientation("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
            currentMinigameState = -1;
            this.mainActor.setEnabled(true);
            this.jafarBuilding.setEnabled(true);
            this.effectSprite.animation.stop();
            this.removeEntity(this.effectSprite);
            this.effectSprite = null;
            // mainActor and effectSprite are already dereferenced above, so these null checks come
            // too late to guard them.
            if (this.mainActor != null) {
                this.removeEntity(this.mainActor);
            }

            if (this.jafarBuilding != null) {
                this.removeEntity(this.jafarBuilding);
            }

            resetActorTargets(false);
            this.updateRecord();
            setCityState(0);
            AnimationController.getInstance().activate(false);
            MinigameLoseScreen loseScreen = MinigameLoseScreen.create();
            loseScreen.playerWon = matchWon;
            if (!matchWon) {
                GuiLayerManager.rewardPending = false;
            }

            loseScreen.activate(true);
            GameEvents.isSupported();
            Analytics.trackEvent(21);
            LoadingLayer2.hide();
            Camera.setCanScrollX(true);
            this.lastSlot = 2;
            this.minigameUsed[2] = true;
            this.nextSpawnDelay = randomBossTimer();
            if (matchWon) {
                TaskTracker.get().advance(0, 1);
                Analytics.trackStage(32);
            }

            Analytics.setStateFlag(22, true);
        } else {
            // Resets per-round state for the next round. A win lowers bonusTime by roundLimit and
            // a loss raises it by the same amount.
            this.mainLevelFrame = 0;
            this.endTriggered = false;
            this.gainedProgress = 0;
            this.progress = 0;
            this.counter = 0;
            this.pickedFirst = -1;
            this.pickedSecond = -1;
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
            // The displayed round number is 1-based, while level is 0-based.
            AnimationController.getInstance().setDisplayValue(this.level + 1);
        }

    }

    /**
     * Draws or advances only the layers whose interruptible flag matches the argument, so each
     * group is handled by its own call.
     */
    private void renderZones(boolean interruptible) {
        Image image = SpriteBank.getImage(0, 7);

        for (int i = 0; i < this.decorLayers.length; ++i) {
            ActionQueue layer = this.decorLayers[i];
            if (!layer.isEmpty() && layer.interruptible == interruptible) {
                // Repeating layers are painted only after the first load; until then, and for
                // layers that do not repeat, only the range advances.
                if (layer.repeat && !this.firstLoad) {
                    Renderer.setBlendMode(0);
                    Renderer.setColor(255, 255, 255, 255);
                    image.paintFrame(layer.currentIndex, -this.camera.getViewX(),
                            -this.camera.getViewY(), 1, 1);
                } else {
                    layer.updateRange();
                }
            }
        }

    }

    /**
     * Leaves the minigame: restores orientation, clears the state, records the result, and
     * schedules the next boss spawn.
     */
    private void exitJafarMinigame(boolean won) {
        Analytics.setMusicEnabled(false);
        Analytics.setSfxEnabled(false);
        Log2.log("MINIGAME JAFAR: ", "Nothing to see here, go back home!!!");
        GLLib.setOrientation("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
        currentMinigameState = -1;
        if (this.mainActor != null) {
            MapObject.create(16, 1, this, this.mainActor.position.x,
                    this.mainActor.position.y - 50.0F, true);
            this.removeEntity(this.mainActor);
            Analytics.trackStage(89);
        }

        this.removeFinishedActors(true);
        // Must run before newRecord is checked below, because it is the call that sets newRecord.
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
     * A win multiplies bonusCount2 by the level and a loss by 1. For example, 30 at level 3 scores
     * 90, which replaces a best of 80 and sets newRecord.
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

    private void removeFinishedActors(boolean unused) {
        Camera activeCamera = GameState.getCityState();

        // Stepping i back after a removal keeps the next element from being skipped.
        for (int i = 0; i < this.entities.size(); ++i) {
            if (this.entities.elementAt(i) instanceof Pedestrian) {
                Pedestrian pedestrian = (Pedestrian) this.entities.elementAt(i);
                if (pedestrian.isActive() && pedestrian.kind == 5) {
                    if (pedestrian.isInView(activeCamera, true)) {
                        MapObject.create(16, 1, this, pedestrian.position.x, pedestrian.position.y - 50.0F, true);
                    }

                    this.removeEntity(pedestrian);
                    --i;
                }
            }
        }

    }

    /**
     * Clears pending targets on the current city's idle pedestrians and sets animation 13 on those
     * that have one. Requires a current city.
     */
    private static void resetActorTargets(boolean notify) {
        Vector idle = new Vector<>();
        GameState.getCurrentCity().collectIdleBuildings(idle);
        if (!idle.isEmpty()) {
            for (int i = 0; i < idle.size(); ++i) {
                Pedestrian pedestrian = (Pedestrian) idle.elementAt(i);
                pedestrian.pendingTarget = null;
                if (pedestrian.hasAnimation) {
                    pedestrian.setAnimationId(13);
                    pedestrian.setActive(false);
                }
            }
        }

        if (notify) {
            Analytics.setStateFlag2(21, true);
        }

    }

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

    public static void setPaused(boolean value) {
        paused = value;
    }

    private void loadExpansion(int actionType, short[] data) {
        // A type that is not in the table is ignored.
        int typeIndex = BuildingTable.findTypeIndex(actionType);
        if (typeIndex >= 0) {
            // The sprite's slot in the record depends on the building type: its index is taken
            // from the type's table size.
            short sprite = data[BuildingTable.getSize(typeIndex)];
            short anim = data[6];
            short tag = data[7];
            Log2.debug("Loading expansion - sprite:  " + sprite + " anim:" + anim
                    + " tag: " + tag + ",  pos:(" + data[2] + ", " + data[3]
                    + ")");
            // Only a known sprite and animation pair creates a building; otherwise the record is
            // dropped.
            int buildingIndex = BuildingTable.findIndexByPair(sprite, anim);
            if (buildingIndex >= 0) {
                CityBuilding building = CityBuilding
                        .create(typeIndex, buildingIndex, this, tag);
                building.sprite.setAnimation(anim, -1);
                building.initSprite();
                building.setPosition(data[2], data[3]);
                building.accessLevel = data[8];
                building.ownerLevel = data[9];
                this.addEntity((Actor) building);
                this.addAndTrack(building);
                building.setState(FogRubState.getInstance());
                if (sprite == 0 || sprite == 1) {
                    building.setFlag(true);
                }
            }
        }

    }

    private void loadActions(int mode, short[][] actions) {
        boolean debug = Log2.debugFlag;

        // Action types other than 40, 41, 44, 51, 60 and 61 are silently ignored.
        for (int i = 0; i < actions.length; ++i) {
            short[] action = actions[i];
            short actionType = action[0];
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

        // Runs only after every action record has been loaded.
        this.touchUnits();
        this.openMenu();
    }

    private void focusOn2(CityBuilding building, int x, int y) {
        this.screenToTile(x, y);
        int gridX = this.m_iXGrid;
        int gridY = this.m_iYGrid;
        // Grabbing at half the footprint centres the building on the touch point; with a footprint
        // 3 tiles wide, the offset is 1.
        this.grabOffsetX = building.getWidthTiles() / 2;
        this.grabOffsetY = building.getHeightTiles() / 2;
        this.tileToScreen(gridX - this.grabOffsetX, gridY - this.grabOffsetY);
        // Moves activeBuilding rather than the building passed in, so the two are expected to be
        // the same object.
        this.activeBuilding.setPosition(this.m_iXMap, this.m_iYMap);
    }
}
