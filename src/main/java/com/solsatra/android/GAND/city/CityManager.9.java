package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FontManager;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.ViewManager;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.core.EntityComparator;
import com.solsatra.android.GAND.core.Log2;
import com.solsatra.android.GAND.core.Persistable;
import com.solsatra.android.GAND.core.debug.Profiler;
import com.solsatra.android.GAND.quest.ButtonListener;
import com.solsatra.android.GAND.screens.BuildingScreen;
import com.solsatra.android.GAND.screens.DialogManager;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.PurchaseMenu;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.geometry.GraphicsState;
import com.solsatra.gllib.tilemap.Image;
import com.solsatra.gllib.tilemap.TileMapRenderer;
import java.util.Vector;

/**
 * Owns the city's entity list and draws one frame of it. Entity ids come from nextId, which starts
 * at 1 and only grows.
 */
public final class CityManager implements ButtonListener, Persistable
{
    public static int firstX;
    public static int firstY;
    public static int secondX;
    public static int secondY;
    private static EntityComparator depthComparator;
    public CityGrid grid;
    public int nextId;
    public Vector entities;
    public Vector collectables;
    public ConnectedState board;
    public TimeWheel hud;
    public boolean flagMode6;
    public boolean showGrid;
    public boolean showPickups;
    public boolean showVehicles;
    public boolean showShadows;
    public boolean flagMode7;
    private int gainedProgress;
    private int gainedGoal;
    private int pieceWidth;
    public boolean bonusMode;
    public boolean exitEnabled;
    private Vector decorations;
    private CityBuilding specialUnit;
    public int cellX;
    public int cellY;
    public int viewX;
    public int viewY;
    int state;
    private CityBuilding activeBuilding;
    public Pedestrian pendingPedestrian;
    public Camera camera;
    private static Actor activeCity;
    public static int pedestrianDrawCount;
    public static int unitDrawCount;
    public static int otherDrawCount;
    
    public CityManager()
    {
        super();
        this.grid = null;
        this.nextId = 1;
        this.entities = new Vector();
        this.collectables = new Vector();
        this.activeBuilding = null;
        this.pendingPedestrian = null;
    }
    
    /**
     * Per frame the order is: tile layer, optional grid overlay, depth sort, zones with false,
     * pedestrian shadows, building prep, entities, pickups, zones with true, the active building,
     * collectables with their amount labels, then HUD and board. Each step paints over the ones
     * before it.
     */
    public final void draw() {
        // While the frame limit is on, only the first few frames get drawn
        if (Log2.frameLimitEnabled && Log2.limitedFrameCount <= 4) {
            // Counts up to 5 and then stops, so the limit test below returns early from the sixth
            // call on.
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
        // Zoom stays at the camera value for the world pass and goes back to 100 before the HUD,
        // so the HUD is drawn unscaled.
        Log2.setZoom(camera.zoomPercent);
        if (Log2.profiling) {
            Profiler.begin();
        }
        GraphicsState.setBlendMode(0);
        GraphicsState.setTint(255, 255, 255, 255);
        for (int j = 0; j <= 0; ++j) {
            TileMapRenderer.drawLayer(0);
        }
        if (Log2.profiling) {
            Profiler.end();
        }
        if (this.showGrid) {
            final CityGrid grid = this.grid;
            for (int k = 0; k < grid.height; ++k) {
                // Cells are stored row-major, so cell (l, k) is at k * width + l. For example,
                // width 10, column 3, row 2 gives index 23.
                final int rowStart = k * grid.width;
                for (int l = 0; l < grid.width; ++l) {
                    final MapNode mapNode = grid.cells[rowStart + l];
                    // Occupied cells are tested first and take priority over the occupant and
                    // state colours.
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
                    // Tile corners sit 64 px across and 32 px up or down from the left point, so a
                    // tile's diamond is 128 by 64.
                    final int screenX = mapNode.pixelX - this.getCamera().worldToScreenX(0);
                    final int screenY = mapNode.pixelY - this.getCamera().worldToScreenY(0);
                    // Outline of the isometric tile and its cross
                    GLLib.drawLine(screenX, screenY, screenX + 64, screenY - 32);
                    GLLib.drawLine(screenX, screenY, screenX + 64, screenY + 32);
                    GLLib.drawLine(screenX + 128, screenY, screenX + 64, screenY - 32);
                    GLLib.drawLine(screenX + 128, screenY, screenX + 64, screenY + 32);
                    // The horizontal arm runs from 32 to 96 and the vertical arm from -16 to 16,
                    // so the cross is half the tile's size.
                    GLLib.drawLine(screenX + 32, screenY, screenX + 128 - 32, screenY);
                    GLLib.drawLine(screenX + 64, screenY - 16, screenX + 64, screenY + 16);
                }
            }
        }
        if (Log2.profiling) {
            Profiler.begin();
        }
        // This begin has its end just after the sort. The begin above it is closed by the last end
        // of the method, so any early return added in between would leave a section open.
        if (Log2.profiling) {
            Profiler.begin();
        }
        // Entities are sorted every frame so that the draw loops below paint them in the order
        // given by depthComparator.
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
        if (this.showShadows) {
            for (int i = 0; i < this.entities.size(); ++i) {
                final Actor actor = (Actor)this.entities.elementAt(i);
                if (actor instanceof Pedestrian && actor.pickable) {
                    if (Log2.profiling) {
                        Profiler.begin();
                    }
                    final Pedestrian pedestrian = (Pedestrian)actor;
                    // isOnStreet is called twice. Keep the condition as it is if isOnStreet has
                    // side effects.
                    if (pedestrian.isOnStreet() && !pedestrian.hidden && pedestrian.stateId != 15 && pedestrian.isOnStreet() && pedestrian.world.state != 2 && pedestrian.world.state != 3 && (pedestrian.stateId != 0 || !pedestrian.world.isInSpecialState()) && (!pedestrian.isQueued() || pedestrian.world.state != 8)) {
                        final Camera cityState = ViewManager.getCamera();
                        final int x = pedestrian.getX();
                        final int y = pedestrian.getY();
                        final int shadowX = x - cityState.worldToScreenX(0);
                        final int shadowY = y - cityState.worldToScreenY(0);
                        int shadowFrame = -1;
                        final Image shadowSprite = SpriteBank.getSprite(5, 8);
                        if (pedestrian.category == 0) {
                            shadowFrame = CharacterDefinitions.getShadowFrame(pedestrian.typeId);
                        }
                        else if (pedestrian.category == 1) {
                            shadowFrame = 2;
                        }
                        else if (pedestrian.category == 2) {
                            shadowFrame = 1;
                        }
                        else {
                            // The message is built but never passed on, and shadowFrame stays -1
                            // for the draw below.
                            new StringBuilder("Pedestrian.DrawShadow() - ERROR!! - Unknown pedestrian category (").append(pedestrian.category).append(")");
                            Log2.reportError();
                        }
                        int shadowScale;
                        // Inactive pedestrians cast a shadow at 80 percent of full size.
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
        final Camera cityState2 = ViewManager.getCamera();
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor2 = (Actor)this.entities.elementAt(i);
            if (actor2 instanceof CityBuilding && actor2.pickable) {
                final CityBuilding cityBuilding = (CityBuilding)actor2;
                boolean prepare = true;
                // Buildings in any of these states skip prepareDraw. Every other building is
                // prepared before any entity is drawn.
                if (cityBuilding.state instanceof TurnState || cityBuilding.state instanceof FogRubState || cityBuilding.state instanceof FogRevealState || cityBuilding.state instanceof PanelState || cityBuilding.state instanceof DragState || cityBuilding.state instanceof TimedProductionState || cityBuilding.state instanceof BuildingStateStoring || cityBuilding.state instanceof UpgradeState) {
                    prepare = false;
                }
                if (prepare) {
                    cityBuilding.prepareDraw(cityState2);
                }
            }
        }
        // The counters are reset each frame. They count entities that passed the filters even when
        // the show flag then stops the draw.
        CityManager.otherDrawCount = (CityManager.unitDrawCount = (CityManager.pedestrianDrawCount = 0));
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor3 = (Actor)this.entities.elementAt(i);
            // While state is 2 or 3 the active building is left out here and drawn later on top of
            // everything, after the upper zones.
            if (actor3.pickable && (actor3 != this.activeBuilding || (this.state != 2 && this.state != 3))) {
                // MapObjects at the default counter are drawn in depth order here. All other
                // MapObjects are drawn in the pickup pass after every entity.
                if (!(actor3 instanceof MapObject) || (actor3.lastIndex == Actor.defaultCounter && this.showPickups)) {
                    if (actor3 instanceof Pedestrian) {
                        ++CityManager.pedestrianDrawCount;
                        if (Log2.profiling) {
                            Profiler.begin();
                        }
                        // Pedestrian bodies also follow showShadows, and buildings follow
                        // showVehicles.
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
                            // A building in TimedProductionState is drawn only while it is
                            // visible.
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
            // The debug bounds are drawn for every entity, including ones that are not pickable or
            // were filtered out above.
            if (Log2.debugBounds && actor3.localRect != null) {
                final Camera cityState3 = ViewManager.getCamera();
                final int worldToScreenX2 = cityState3.worldToScreenX(0);
                final int worldToScreenY2 = cityState3.worldToScreenY(0);
                final int rectX = actor3.localRect[0] + (int)actor3.position.x - worldToScreenX2;
                final int rectY = actor3.localRect[1] + (int)actor3.position.y - worldToScreenY2;
                final int rectWidth = actor3.localRect[2];
                final int rectHeight = actor3.localRect[3];
                GraphicsState.setBlendMode(0);
                GraphicsState.setTint(255, 255, 255, 255);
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
            // Pickups of types 6 and 18 are hidden while a building is being placed (state 2 or 3)
            // and during the special states.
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
        // This matches the exclusion in the main loop: the same building is skipped there and
        // drawn here, so it is drawn exactly once.
        if (this.activeBuilding != null && this.activeBuilding.pickable && (this.state == 2 || this.state == 3) && this.showVehicles && (!(this.activeBuilding.state instanceof TimedProductionState) || this.activeBuilding.visible)) {
            this.activeBuilding.drawState();
        }
        for (int i = 0; i < this.collectables.size(); ++i) {
            ((Actor)this.collectables.elementAt(i)).drawState();
        }
        for (int i = 0; i < this.collectables.size(); ++i) {
            final Collectable collectable = (Collectable)this.collectables.elementAt(i);
            // Only collectables with a negative id get an amount label, and not in state 0 or 3.
            if (collectable.collectableId < 0 && collectable.stateId != 3 && collectable.stateId != 0) {
                final Camera cityState4 = ViewManager.getCamera();
                final int x = collectable.getX();
                final int y = collectable.getY();
                final int textX = x - cityState4.worldToScreenX(0);
                final int textY = y - cityState4.worldToScreenY(0);
                FontManager.resetFont();
                FontManager.setPalette(4);
                final int count = collectable.count;
                // Collectable id -5 stores its count in internal units, which are converted before
                // display.
                final int amount = (collectable.collectableId == -5) ? Inventory.toDisplayAmount(count) : count;
                final String amountText = StringTable.formatNumber(amount);
                final String label = StringTable.getFormat(16513).with(amountText).build();
                // Shadowed text: dark copy offset first, then the text itself
                FontManager.drawString(label, textX + 2, textY + 2, 68);
                FontManager.setPalette(0);
                FontManager.drawString(label, textX, textY, 68);
            }
        }
        Log2.setZoom(100.0f);
        if (Log2.profiling) {
            Profiler.begin();
        }
        this.refreshActors();
        if (Log2.profiling) {
            Profiler.end();
        }
        this.hud.drawState();
        // The board is hidden while a dialog is showing, but the HUD is always drawn.
        if (!DialogManager.getInstance().isShowing()) {
            this.board.drawState();
        }
        if (Log2.profiling) {
            Profiler.end();
        }
    }
    
    /**
     * Creates the pedestrian on the given cell and adds it to the entity list right away, so it
     * appears in the next draw.
     */
    public Pedestrian spawnPedestrian(final int n, int gridX, int gridY) {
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
    
    /**
     * Returns the current id and then advances it. Ids are never reused in this class.
     */
    public final int allocateId() {
        return this.nextId++;
    }
    
    /**
     * Clears the static active city and resets every building. Pedestrians are left unchanged.
     */
    public final void resetUnits() {
        CityManager.activeCity = null;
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
                if (pedestrian.isActive() || pedestrian.isWaiting()) {
                    pedestrian.marked = true;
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
        return this.entities.removeElement(actor);
    }
    
    public final Pedestrian findReadyPedestrian() {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian)actor;
                if (pedestrian.isQueued() && pedestrian.isReady()) {
                    return pedestrian;
                }
            }
        }
        return null;
    }
    
    /**
     * Checks in this order: the direct touch hit, then a cell hit scanning from the end of the
     * list (the last entity wins), then the view position. Buildings of category 4, and of
     * category 2 unless their type is special, are skipped in the cell scan only.
     */
    CityBuilding findUnitAt() {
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
            cityBuilding = this.getUnitAt(this.viewX, this.viewY);
        }
        return cityBuilding;
    }
    
    public final void resetPedestrianAnimations() {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian)actor;
                // Only active pedestrians in state 1 with sub state 2 are reset to sub state 0.
                if (pedestrian.isActive() && pedestrian.stateId == 1 && pedestrian.subState == 2) {
                    pedestrian.setState(1, 0);
                }
            }
        }
    }
    
    /**
     * Does nothing when no pedestrian is pending. Otherwise it removes the pedestrian, may restore
     * the building screen, and always returns the city to state 0.
     */
    public final void dismissPendingPedestrian() {
        if (this.pendingPedestrian != null) {
            if (EditHud.getInstance().active) {
                EditHud.getInstance().hide();
            }
            this.removeEntity(this.pendingPedestrian);
            this.pendingPedestrian = null;
            if (CatalogHolder.needsScreenReset()) {
                final BuildingScreen buildingScreen = BuildingScreen.getInstance();
                if (buildingScreen.state != 0) {
                    Analytics.logEvent(26);
                    ViewManager.reset();
                    buildingScreen.setExpanded(false);
                    buildingScreen.setControlsVisible(true);
                    final PurchaseMenu purchaseMenu = PurchaseMenu.getInstance();
                    if (!purchaseMenu.active) {
                        purchaseMenu.show(true);
                    }
                    buildingScreen.state = 0;
                    // Turns the frame limit back on, so the counter above caps how many of the
                    // coming frames are drawn.
                    Log2.frameLimitEnabled = true;
                }
            }
            this.setCityState(0);
        }
    }
    
    public final void updateProgress() {
        // The gain shrinks as progress rises, from 100 percent of pieceWidth at 0 progress down to
        // 20 percent at 100. For example, pieceWidth 50 at 40 percent gives 50 * (20 + 48) / 100 =
        // 34.
        this.gainedProgress += this.pieceWidth * (20 + (100 - this.getProgressPercent()) * 80 / 100) / 100;
    }
    
    public final int getProgressPercent() {
        // Integer percent. gainedGoal must not be zero, or this throws. It can go above 100 once
        // progress passes the goal.
        return this.gainedProgress * 100 / this.gainedGoal;
    }
    
    public final CityGrid getGrid() {
        return this.grid;
    }
    
    public final boolean isInActiveState() {
        // States 0, 1 and 4 count as idle. Every other state counts as active.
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
            // Halves the summed values but never goes below 1. For example, a total of 15 gives 7
            // and 7 + 5 = 12, and a total of 1 gives 1 and 1 + 5 = 6. With no category 0 buildings
            // the result is 0.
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
        // Anchors 3 and 2 feed the first and second marker. When an anchor is null, the previous
        // or static default coordinates are kept.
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
        if (actor == null) {
            return -1;
        }
        return this.entities.indexOf(actor);
    }
    
    public Pedestrian getOrCreatePedestrian(final int n, final int gridX, final int gridY) {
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
                // Category 0 buildings are kept unless they are in TurnState, PanelState or
                // DragState. Category 1 buildings are also dropped while locked. Buildings of any
                // other category are always kept.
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
        this.collectables.removeAllElements();
        // The index is stepped back after each removal so the element that slides into slot i is
        // not skipped. MapObject sprites are released before the whole list is cleared.
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof MapObject) {
                ((MapObject)actor).sprite.release();
                this.entities.removeElementAt(i--);
            }
        }
        this.entities.removeAllElements();
        this.decorations.removeAllElements();
    }
    
    public final boolean isInSpecialState() {
        // The special states are 6, 7, 8 and 10. isStateActive pairs each of them with its own
        // flag.
        return this.state == 6 || this.state == 7 || this.state == 8 || this.state == 10;
    }
    
    public final boolean isStateActive() {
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
}
