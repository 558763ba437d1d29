package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityRegistry;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.quest.ButtonListener;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.GuiLayerManager;
import com.solsatra.android.GAND.screens.ThunderEffect;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.util.DataReader;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.android.GAND.util.Persistable;
import com.solsatra.android.GAND.util.Vec2;
import com.solsatra.android.GAND.state.ResourceLoader;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.TileMapRenderer;
import java.util.Vector;

public final class CityManager implements ButtonListener, Persistable {
    private static Actor touchedObject;
    private static CityBuilding sharedBuilding = null;

    private static AnimationPlayer[] sOverlaySprites = null;
    private static final int[] overlayLayers = {0, 1, 2};

    public int viewX;
    public int viewY;
    public int cellX;
    public int cellY;

    private int buildTimer;
    private Vector decorations;
    private int spawnTimer;
    private int eventTimer;
    public boolean loaded;
    public boolean isCopy = false;

    public static boolean[] cellFlags = new boolean[36];
    public CityGrid grid = null;
    PathFinder pathFinder = null;

    private Vec2 cameraMin = new Vec2();
    private Vec2 cameraMax = new Vec2();
    public Vector entities = new Vector();
    public Vector collectables = new Vector();

    Pedestrian closestTarget = null;
    private boolean firstLoad = true;
    private CityBuilding activeBuilding = null;

    private boolean cityEventsEnabled;
    public Store board;
    public TimeWheel hud;

    public boolean allowCommand;
    int state;
    public Camera camera;
    boolean tutorialActive;

    private short[][] loadCityMap(int cityId) {
        firstLoad = false;
        int i;
        // Every cell flag is reset to true on each map load; the array is static and shared by all
        // cities.
        for (i = 0; i < cellFlags.length; i++) {
            cellFlags[i] = true;
        }

        // Default camera bounds in pixels; they feed the camera setup after the objects load.
        setCameraBounds(new Vec2(16.0f, 16.0f), new Vec2(3168.0f, 3168.0f));
        if (decorations == null) {
            decorations = new Vector();
        }
        grid = new CityGrid();
        board = new Store(this);
        hud = new TimeWheel(this);

        sharedBuilding = new CityBuilding();
        boolean debug = Log2.debugEnabled;
        CityBuilding.setupSprites(SpriteBank.getSprite(0, 8), 34, 36);

        // Three overlay players share one sprite, each playing its own layer from overlayLayers.
        sOverlaySprites = new AnimationPlayer[3];
        for (i = 0; i < sOverlaySprites.length; i++) {
            sOverlaySprites[i] = new AnimationPlayer(SpriteBank.getSprite(15, 8), 0, 0);
            sOverlaySprites[i].play(overlayLayers[i], -1);
        }

        activeBuilding = null;
        ThunderEffect.getInstance().setCamera(camera);
        ThunderEffect.getInstance().setActive(true);

        ResourceLoader.open("/26");
        byte[] cityData = ResourceLoader.readEntry(cityId);
        ResourceLoader.close();

        DataReader reader = new DataReader(cityData);
        int count = 0;
        // Each record: an 8-byte header, a short count, then that many shorts.
        while (reader.position < reader.getLength()) {
            count++;
            reader.skip(8);
            // The count is in shorts, so it is doubled to get the number of bytes to skip.
            reader.skip(reader.readShort() << 1);
        }
        // Rewind so the second pass reads the same records from the start.
        reader.position = 0;

        short[][] mapObjects = new short[count][];
        for (int row = 0; row < count; row++) {
            // Each record is 4 shorts of header, 1 count short, then that many shorts, so the row
            // length is count + 5. For example, a stored count of 3 gives a row of 8 shorts. The
            // count is peeked 8 bytes past the record start without moving the reader.
            int len = reader.peekShort(reader.position + 8) + 5;
            mapObjects[row] = new short[len];
            for (int col = 0; col < len; col++) {
                mapObjects[row][col] = reader.readShort();
            }
        }

        loadMapObjects(cityId, mapObjects);
        pathFinder = new PathFinder(grid);

        Vec2 camMin = cameraMin;
        Vec2 camMax = cameraMax;
        // A zero on either max axis means no city bounds apply, so the camera falls back to the
        // full pixel size of tilemap layer 0.
        if (camMax.x == 0.0f || camMax.y == 0.0f) {
            camera.setBounds(0, 0, TileMapRenderer.getPixelWidth(0), TileMapRenderer.getPixelHeight(0));
            Log2.log("CityManager.SetUpCamera: using tilemap dimensions: " + TileMapRenderer.getPixelWidth(0) + ","
                    + TileMapRenderer.getPixelHeight(0));
        } else {
            camera.setBounds((int) camMin.x, (int) camMin.y, (int) camMax.x, (int) camMax.y);
            Log2.log("CityManager.SetUpCamera: using city dimensions: "
                    + camMin.x + "," + camMin.y + "," + camMax.x + "," + camMax.y);
        }

        if (isBuildingActive(5)) {
            MapNode castleNode = getAnchorPoint(5);
            if (castleNode != null) {
                // The camera is centred 64 pixels to the right of anchor 5, and only when that
                // building is active and has an anchor node.
                camera.centerOn(castleNode.pixelX + 64, castleNode.pixelY);
            }
        }
        return mapObjects;
    }

    private void loadObstacle(int buildingType, short[] params) {
        int idx = BuildingTable.findTypeIndex(buildingType);
        if (idx >= 0) {
            // The tile index is stored in the params slot just past the type's record size; a
            // negative value means no obstacle is placed.
            short tileIdx = params[BuildingTable.getSize(idx)];
            Log2.log("Loading obstacle - piece:" + tileIdx + " pos:(" + params[2] + ", " + params[3] + ")");
            if (tileIdx >= 0) {
                CityBuilding building = CityBuilding.create(idx, tileIdx, this, 0);
                building.sprite.play(tileIdx, -1);
                building.setPosition(params[2], params[3]);
                // Obstacles are registered in both the entity list and the tracked set, then
                // started in timed production.
                building.accessLevel = 7;
                addEntity(building);
                addAndTrack(building);
                building.setState(TimedProductionState.getInstance());
            }
        }
    }

    public static CityManager createCity(int cityId) {
        CityManager city = new CityManager();
        // The map must be loaded before actions, because loadActions receives the parsed rows.
        short[][] mapObjects = city.loadCityMap(cityId);
        city.loaded = false;
        city.loadActions(cityId, mapObjects);
        city.resetTimers();
        // The copy flag is set only after loading, so loading runs with it false.
        city.isCopy = true;
        // Only city 0 is published as the registry's pending city.
        if (cityId == 0) {
            CityRegistry.pendingCity = city;
        }
        return city;
    }

    /**
     * Types 8 through 11 are treated as special.
     */
    private static boolean isSpecialType(int type) {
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
        int[] rect = Log2.tempRect;
        building.getBounds(rect);
        Camera cam = camera;
        int screenX = cam.worldToScreenX(InputState.getTouchX());
        int screenY = cam.worldToScreenY(InputState.getTouchY());
        // The four shifts are the zoom-scaled distances from the touch point to the building's
        // left, right, top and bottom edges.
        cam.shiftX = cam.scaleByZoom(screenX - rect[0]);
        cam.shiftY = cam.scaleByZoom(rect[0] + rect[2] - screenX);
        cam.shiftZ = cam.scaleByZoom(screenY - rect[1]);
        cam.shiftW = cam.scaleByZoom(rect[1] + rect[3] - screenY);
    }

    public static void wakeNearbyPedestrians(Pedestrian ped) {
        Vector nearby = new Vector();
        CityRegistry.getCurrentCity().collectIdleBuildings(nearby);
        if (nearby.isEmpty()) {
            return;
        }
        for (int i = 0; i < nearby.size(); i++) {
            Pedestrian other = (Pedestrian) nearby.elementAt(i);
            if (other != null) {
                int threshold = GameBalance.getValue(26, 1, 2);
                MapNode target = other.getNode();
                MapNode source = ped.getNode();

                // The range is a square window of ±threshold tiles around the source node. For
                // example, a threshold of 2 covers a 5×5 area.
                boolean withinBounds = target.x >= source.x - threshold &&
                        target.x <= source.x + threshold &&
                        target.y >= source.y - threshold &&
                        target.y <= source.y + threshold;

                if (withinBounds) {
                    if (!other.available) {
                        other.setAction(other.type, 1);
                    } else {
                        other.react(2);
                    }
                }
            }
        }
    }

    private void clearPedestriansUnder(CityBuilding building) {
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
                // The ranges are half-open, so a 2×2 building at tile (4,4) covers x and y from 4
                // to 5 only.
                if (px >= minX && px < maxX && py >= minY && py < maxY) {
                    ped.moveAway();
                }
            }
        }
    }

    private void placeBuildingAtCursor(CityBuilding building) {
        screenToTile(building.getX(), building.getY());
        building.placeAt(viewX, viewY);
        int w = building.getWidthTiles();
        int h = building.getHeightTiles();
        // The building itself is written as owner of its footprint, using its padding and layer.
        setTilesOwner(viewX, viewY, w, h, building, building.getBasePadding(), building.getLayer());
    }

    /**
     * Ownership is cleared at the last touched tile, which must still match where the building was
     * placed for the same footprint to be freed.
     */
    private void relocateBuilding(CityBuilding building) {
        setTilesOwner(building.lastTouchX, building.lastTouchY,
                building.getWidthTiles(), building.getHeightTiles(),
                null, building.getBasePadding(), building.getLayer());
    }

    private void startRandomCollect() {
        int count = 0;
        // The array is sized with the same resident-and-not-leaving filter that fills it, so every
        // slot is used.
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

        // An empty city picks nobody. The pick is made first, and the availability checks come
        // after.
        if (candidates.length > 0) {
            Pedestrian chosen = candidates[Log2.randomInt(0, candidates.length - 1)];
            UnitBrain brain = (UnitBrain) chosen.brain;
            if (chosen != null && brain != null && !brain.finishing && chosen.available && !chosen.isBusy()) {
                chosen.walkTo(getAnchorPoint(1), 100, 1);
                chosen.available = false;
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

        int housingCap = computeBonus();
        int maxCollecting = GameBalance.getValue(9, 1, level);

        eventTimer -= FrameTimer.getDelta();
        // The event check fires every 20–40 seconds; the timer counts down by the frame delta.
        if (eventTimer < 0) {
            eventTimer = Log2.randomInt(20000, 40000);
            if (UnitBrain.randomEnabled) {
                // The population is held within 90–110% of the housing cap. For example, with a
                // cap of 20, more than 22 starts a collect, fewer than 18 spawns someone, and
                // 18–22 picks either one at random.
                if (activeCount > housingCap * 110 / 100) {
                    startRandomCollect();
                } else if (activeCount < housingCap * 90 / 100) {
                    spawnPedestrian(Log2.randomInt(0, 1), 0, 200);
                } else {
                    int coin = Log2.randomInt(0, 1);
                    if (coin == 1) {
                        startRandomCollect();
                    } else {
                        spawnPedestrian(Log2.randomInt(0, 1), 0, 200);
                    }
                }
            }
        }

        // No new status is handed out once the level's limit of busy residents is reached, or
        // while the city is in state 6 or 7.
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

                // Up to 7 random picks are tried. On giving up, the spawn timer stays negative, so
                // the selection is retried on the next frame.
                while (target.isBusy() || !target.available) {
                    if (retries++ > 5) {
                        return;
                    }
                    target = allCitizens[Log2.randomInt(0, allCitizens.length - 1)];
                }

                target.setStatus(3);
                // The balance values are in seconds and are scaled to milliseconds for the timer.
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
        updateTouchPosition();
        screenToTile(cellX, cellY);
    }

    private CityBuilding findBuildingAtTouch() {
        updateTouchPosition();
        int tx = cellX;
        int ty = cellY;

        // Scanning runs from the end of the list, so the entity added last wins when several
        // overlap the touch.
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.elementAt(i) instanceof CityBuilding) {
                CityBuilding cb = (CityBuilding) entities.elementAt(i);
                if (cb.contains(tx, ty)) {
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
                if (ped.isNear(tx, ty, 120) && ped.isSelectable()) {
                    // A later match replaces the current best only while no best is held or the
                    // current best is highlighted.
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
                    // A type-13 pedestrian always takes over as best, and so does any match while
                    // the current best is not flagged.
                    if (best == null || ped.type == 13 || !best.flagged) {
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

    public static void wakeCitizensNearBuilding(CityBuilding target) {
        Vector nearby = new Vector();
        CityRegistry.getCurrentCity().collectIdleBuildings(nearby);
        if (nearby.isEmpty()) {
            return;
        }

        for (int i = 0; i < nearby.size(); i++) {
            Pedestrian ped = (Pedestrian) nearby.elementAt(i);
            int range = GameBalance.getValue(26, 1, 0);
            MapNode pos = ped.getNode();

            // The window extends the building's tile rectangle by the balance range on every side.
            boolean inside = pos.x >= target.getTileX() - range &&
                    pos.x <= target.getTileRight() + range &&
                    pos.y >= target.getTileY() - range &&
                    pos.y <= target.getTileBottom() + range;

            if (inside) {
                // Pedestrians that are not available are restarted with action 1; available ones
                // react instead.
                if (!ped.available) {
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
        // Touch is ignored while a building is selected, a blocking GUI layer is open, or the
        // camera is moving.
        if (activeBuilding != null || GuiLayerManager.hasBlockingLayer() || camera.isBusy()) {
            return;
        }

        boolean justPressed = InputState.isJustPressed();
        boolean dragging = InputState.isDragging();
        boolean longPress = InputState.isLongPress();

        if (InputState.isTapped()) {
            checkTutorialTap();
            touchedObject = null;
            refreshTouch();

            CityBuilding clickedBuilding = findUnitAt();
            Pedestrian clickedCitizen = findCitizenAtTouch();
            Collectable clickedOverlay = findOverlayAtTouch();

            // Priority is overlay, then citizen, then building, so a collectable on top of a
            // building takes the tap.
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
                    clickedBuilding.activate(justPressed);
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
                // The action wheel is never offered while visiting.
                boolean wheelShown = TycoonGameState.isVisiting() ? false : clickedBuilding.canShowWheel(justPressed);
                Log2.debug("Redios!", "Checking building! wheel: " + wheelShown);
                if (wheelShown && !EditHud.getInstance().active) {
                    Log2.debug("Redios!", "Checking building A!");
                    focusOn(clickedBuilding, tx, ty);
                    activeBuilding = clickedBuilding;
                    if (wheelShown) {
                        buildTimer = 0;
                        hud.bindTarget(activeBuilding);
                    }
                    // State 1 is entered only after the building and the HUD are bound.
                    setCityState(1);
                } else {
                    Log2.debug("Redios!", "Checking building B!");
                }
            }

            if (justPressed) {
                // On press, every other entity is deselected, and touchedObject ends up as the
                // last one scanned.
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
            // Camera lock is released only when there is no tap, press, drag or long press.
            Camera.setLocked(false);
        }
    }

    private void checkTutorialTap() {
        if (Bonuses.isActive()) {
            Pedestrian target = Bonuses.getTarget();
            if (target != null && target.status == 12) {
                tutorialActive = true;
                target.setStatus(13);
                // Event 30 is tracked unless bonuses are still active at step 1 and complete.
                if (!Bonuses.isActive() || Bonuses.getStep() != 1 || !Bonuses.isComplete()) {
                    Analytics.track(30);
                }
            }
        }
    }

    private boolean isBuildingBusy() {
        // The && binds first, so allowCommand alone makes this true.
        return activeBuilding != null && activeBuilding.isBusy() || allowCommand;
    }

    private void finishBuilding() {
        if (activeBuilding != null) {
            activeBuilding.activate(true);
        }
        // Cancelling always runs, even when no building was active.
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

    private int getCityLevel() {
        int population = countActiveCitizens();
        int level = 0;
        // The level is the number of leading thresholds in table 9, column 0, that the population
        // has reached. A threshold of 100 ends the table. For example, thresholds 5, 15, 100 with
        // a population of 20 give level 2.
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
        // Both timers start random so that cities do not fire events in lockstep. Spawn delays
        // come from the current level's row of table 9.
        spawnTimer = Log2.randomInt(
                GameBalance.getValue(9, 2, level) * 1000,
                GameBalance.getValue(9, 3, level) * 1000);
        eventTimer = Log2.randomInt(20000, 40000);
    }

    private Vector getLairs() {
        Vector lairs = new Vector();
        for (int i = 0; i < entities.size(); i++) {
            Object obj = entities.elementAt(i);
            // Category 2 buildings are collected as lairs.
            if (obj instanceof CityBuilding && ((CityBuilding) obj).category == 2) {
                lairs.addElement(obj);
            }
        }
        return lairs;
    }
}
