/*
 * Models one placed city building. A building comes from create, or from load followed by
 * attachTo. Each frame it runs updateState, drawState, render and removeState, and taps arrive
 * through handleTap. Behaviour is chosen by category (0 to 4) and buildingId, looked up in
 * BuildingTable and GameBalance, and by the current BaseState, which handleTap, isClickable and
 * render test with instanceof. Rewards waiting to be claimed sit in pendingActions as {type, id}
 * pairs; queueAction sets the bubble that removeState draws and isTouchedAt hit-tests. The level
 * is held encoded in levelIndex, and five static particle players are shared by every building
 * that shows bubbles.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.screens.AgeInfoLayer;
import com.solsatra.android.GAND.screens.Button2;
import com.solsatra.android.GAND.screens.CountdownMenu;
import com.solsatra.android.GAND.screens.ImageWidget;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.ThunderEffect;
import com.solsatra.android.GAND.screens.TimedEventLayer;
import com.solsatra.android.GAND.screens.ListContainer;
import com.solsatra.android.GAND.screens.MessageScreen;
import com.solsatra.android.GAND.screens.ModeScreen;
import com.solsatra.android.GAND.screens.UpgradeScreen2;
import com.solsatra.android.GAND.screens.GuiElement;
import com.solsatra.android.GAND.screens.UpgradeScreen;
import com.solsatra.android.GAND.screens.ScrollBar;
import com.solsatra.android.GAND.screens.ScrollPane;
import com.solsatra.android.GAND.screens.SpeedUpScreen;
import com.solsatra.android.GAND.screens.ScreenManager2;
import com.solsatra.android.GAND.screens.TextLabel;
import com.solsatra.android.GAND.screens.VisitFriendHudLayer;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.social.InventoryItem;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Alpha;
import com.solsatra.android.GAND.engine.AnimationTrack;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.MathUtil;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.Image;
import com.solsatra.net.OnlineUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import org.json.JSONException;
import org.json.JSONObject;

public final class CityBuilding
        extends Actor
        implements InventoryItem
{
    // Removes the first matching pending action; the bubble is then refreshed from the last entry examined.
    private void pendingRemove(int type, int id) {
        // After the loop, action holds the removed entry when one matched, otherwise the last
        // entry in the list. With an empty list it stays null and the bubble is left as it is.
        int[] action = null;
        for (int i = 0; i < this.pendingActions.size(); i++) {
            action = (int[])this.pendingActions.elementAt(i);
            if ((action[0] == type) && (action[1] == id)) {
                this.pendingActions.removeElementAt(i);
                break;
            }
        }
        if (action != null) {
            // Only an entry of type 2 selects bubble 13; an entry of any other type selects bubble
            // 2.
            if ((action[0] != 1) && (action[0] == 2)) {
                this.pendingAction = 13;
            } else {
                this.pendingAction = 2;
            }
            queueAction(this.pendingAction, -this.boostValue);
        }
    }

    // Rows of six: category, id, sprite id, pack id, overlay, animation.
    private static final int[] buildingSlotTable = { 0, 11, 3, 9, 1, 0, 0, 9, 3, 9, 2,
            1, 0, 29, 3, 9, 3, 3, 0, 23, 3, 9, 0, 2 };

    /**
     * True for exactly four (kind, id) pairs: (0,5), (0,30), (1,4) and (1,15). isSpecialBuilding
     * and isRestricted both delegate here.
     */
    public static boolean isSpecialSlot(int kind, int id)
    {
        return (kind == 0) && (id == 5) || (kind == 0) && (id == 30) || (kind == 1) && (id == 4) || (kind == 1) && (id == 15);
    }

    /**
     * Pedestrians housed in the building, in insertion order. save writes each one's
     * characterType; load leaves this empty until attachTo resolves those ids through the map.
     */
    public Vector occupants = new Vector();

    /**
     * Row index into GameBalance table 39 for category-4 buildings: column 0 gives the worker
     * limit, 1 the timer bonus, 2 the reward and 3 the production. handleTap also switches lair
     * taps on it. Saved as a single byte.
     */
    int accessLevel = 0;

    /**
     * Builds a fresh level-0 building. Category 1 takes its sprite set from the alternate level
     * table and its start frame from identityAlt. Category 3 always uses row 10 of the base table.
     * Category 0 plays its own id as the frame. Category 2 keeps the set it already has and plays
     * nothing (frame -1). Any other category plays frame 0. Building 28 starts in TimedState and
     * all others in IdleState2.
     */
    public static CityBuilding create(int category, int id, CityManager map, int spriteIndex)
    {
        int frame = 0;
        CityBuilding building = new CityBuilding();
        building.category = category;
        building.buildingId = id;
        building.map = map;

        // setLevel stores the encoded form, so TimeUtil.getLevel(levelIndex) returns 0 afterwards.
        building.setLevel(0);

        Log2.log("CityBuilding.Init(): - m_iCategory:" + building.category + "  id:" + id);

        // The category-2 and fallback branches below read spriteSet and spriteFrame without
        // assigning them, so they use whatever is in place after this call.
        building.setSpriteData(BuildingTable.getSpriteId(category, id), BuildingTable.getPackId(building.category), spriteIndex);

        Image sprite;
        if (category == 1)
        {
            building.spriteSet = BuildingTable.getLevelAlt(building.buildingId);

            Log2.log("CityBuilding.Init(): GetSprite: - m_iSpriteId: " + building.spriteSet + ", m_iPackId: " + building.spriteFrame);

            sprite = SpriteBank.getSprite(building.spriteSet, building.spriteFrame);

            frame = BuildingTable.identityAlt(building.buildingId);
        }
        else if (category == 3)
        {
            building.spriteSet = BuildingTable.getLevelBase(10);

            Log2.log("CityBuilding.Init(): GetSprite: - m_iSpriteId: " + building.spriteSet + ", m_iPackId: " + building.spriteFrame);

            sprite = SpriteBank.getSprite(building.spriteSet, building.spriteFrame);
            frame = BuildingTable.identity(10);
        }
        else if (category == 0)
        {
            building.spriteSet = BuildingTable.getLevelBase(building.buildingId);

            Log2.log("CityBuilding.Init(): GetSprite: - m_iSpriteId: " + building.spriteSet + ", m_iPackId: " + building.spriteFrame);

            sprite = SpriteBank.getSprite(building.spriteSet, building.spriteFrame);
            frame = building.buildingId;
        }
        else if (category == 2)
        {
            Log2.log("CityBuilding.Init(): GetSprite: - m_iSpriteId: " + building.spriteSet + ", m_iPackId: " + building.spriteFrame);

            sprite = SpriteBank.getSprite(building.spriteSet, building.spriteFrame);
            frame = -1;
        }
        else
        {
            Log2.log("CityBuilding.Init(): GetSprite: - m_iSpriteId: " + building.spriteSet + ", m_iPackId: " + building.spriteFrame);

            sprite = SpriteBank.getSprite(building.spriteSet, building.spriteFrame);
        }
        // A sprite with no frames skips both playing and computeRects, so localRect is not built
        // for it.
        if (sprite.getFrameCount() != 0)
        {
            building.ensureSprite();
            if (frame >= 0) {
                building.sprite.play(frame, -1);

                building.computeRects();
            }
        }
        // layerIndex is still 0 on a new building; only load replaces it.
        building.setLayer(building.layerIndex);
        if (building.buildingId == 28) {
            building.setState(TimedState.getInstance());
        } else {
            building.setState(IdleState2.getInstance());
        }
        return building;
    }

    /**
     * Tiles added around the footprint by getMinX through getMaxY, which bound the random walk
     * targets of findRandomTile.
     */
    private static int tileMargin = 1;

    private void drawIcon(Camera ctx, int offsetX, int offsetY)
    {
        if (getBaseFrame() >= 0) {
            int baseFrame = getBaseFrame();
            int x = getX() + offsetX;
            int y = getY() + offsetY;

            x -= ctx.worldToScreenX(0);
            y -= ctx.worldToScreenY(0);

            Image icon = SpriteBank.getSprite(4, 3);

            GlBatch.setBlendMode(0);
            GlBatch.setColor(255, 255, 255, 255);

            Log2.drawImageOnCamera(ctx, icon, baseFrame, x, y, 2);
        }
    }

    public Alpha shakeEffect = new Alpha(100);

    private int[] layerOffsetX;

    private int[] layerOffsetY;

    public static int pollIntervalMs = 2250;

    /**
     * Position kept by savePosition and written back by restorePosition. It is persisted, so a
     * restore still works after a save and load.
     */
    private int savedX;

    private int savedY;

    /**
     * Set by handleVisitTouch when the building is visited. updateState clears it a day after
     * boostStartTime, and handleVisitTouch skips boosted buildings when choosing where to pan
     * next.
     */
    boolean isSocialBoosted = false;

    /**
     * GLLib time at which the social boost was granted; persisted with the flag so expiry survives
     * a reload.
     */
    private long boostStartTime = 0L;

    /**
     * Spawns pots units of magic as one or two collectables on tile. Nothing happens for zero or
     * negative amounts.
     */
    private void makeMagic(int pots, MapNode tile)
    {
        if (pots > 0) {
            int potion1 = -1;
            // Finds the first row of table 12 whose column 0 exceeds pots and steps back one row.
            // A -1 result keeps the loop running, so an amount below row 0's threshold ends on row
            // 0 once a later row's threshold is also above it. An amount at or above every
            // threshold falls through to the last row.
            for (int i = 0; (i < GameBalance.getRowCount(12)) && (potion1 == -1); i++) {
                if (pots < GameBalance.getValue(12, 0, i)) {
                    potion1 = i - 1;
                }
            }
            if (potion1 == -1) {
                potion1 = GameBalance.getRowCount(12) - 1;
            }
            // A value of -1 in column 2 spawns the whole amount as one collectable. Otherwise the
            // amount is split into two near-equal piles built from whole multiples of column 3
            // plus the remainder; column 3 must be non-zero here.
            if (GameBalance.getValue(12, 2, potion1) == -1) {
                Log2.log("Making magic! amount: " + pots + ", potion1: " + pots);
                Collectable.spawn(-2, pots, this.map.nextId, this.map, tile, 0, true);
                this.map.allocateId();
            } else {
                int potSplit = GameBalance.getValue(12, 3, potion1);
                // Example with potSplit 10. For pots 25 there are 2 chunks and 5 left over; that
                // is even, so potion1 = 1*10+5 = 15 and potion2 = 10. For pots 35 there are 3
                // chunks, odd, so potion1 = 2*10 = 20 and potion2 = 10+5 = 15. In both cases the
                // two piles always add up to pots.
                int potion2 = pots / potSplit;int potLest = pots % potSplit;
                if (potion2 % 2 == 1) {
                    potion1 = (potion2 / 2 + 1) * potSplit;
                    potion2 = potSplit * (potion2 / 2) + potLest;
                } else {
                    potion1 = potion2 / 2 * potSplit + potLest;
                    potion2 = potSplit * (potion2 / 2);
                }
                Log2.log("Making magic! amount: " + pots + ", potion1: " + potion1 + ", potion2: " + potion2);
                Collectable.spawn(-2, potion1, this.map.nextId, this.map, tile, 0, true);
                Collectable.spawn(-2, potion2, this.map.nextId, this.map, tile, 0, true);
            }
        }
    }

    /**
     * Running maximum of the bounds height kept by maxBoost. The bubble calls in this class pass
     * it negated as the bubble parameter, and resetBoost sets it to 0.
     */
    public int boostValue = 0;

    /**
     * Picks a random tile inside the footprint and converts it to isometric offsets: x = (tx + ty)
     * * 64 and y = (ty - tx) * 32, because + binds tighter than <<. Example: tx 1, ty 2 gives
     * (192, 32).
     */
    private void setPositionFromTile(Vec2 pos)
    {
        int tx = Log2.randomBetween(0, getWidthTiles() - 1);
        int ty = Log2.randomBetween(0, getHeightTiles() - 1);

        Log2.randomBetween(0, 63);
        Log2.randomBetween(0, 31);
        Log2.randomBetween(0, 3);

        pos.x = (tx + ty << 6);
        pos.y = (ty - tx << 5);
    }

    /**
     * Creates the five static particle players used by every building. Each starts on a random
     * frame in 34..36 and is pre-advanced by 0 to 29 frame deltas so the five start out of step.
     */
    public static void initParticles(Image image, int frameX, int frameY)
    {
        particleSprites = new AnimationPlayer[5];
        particleVisible = new boolean[5];

        particleMinFrame = 34;
        particleMaxFrame = 36;

        for (int i = 0; i < 5; i++)
        {
            particleSprites[i] = new AnimationPlayer(image, 0, 0);

            int startFrame = Log2.randomBetween(particleMinFrame, particleMaxFrame);
            particleSprites[i].play(startFrame, 1);

            int advanceSteps = Log2.randomBetween(0, 29);
            particleSprites[i].advance(advanceSteps * FrameTimer.getDelta());

            particleVisible[i] = true;
        }
    }


    private static final int[] spriteTable = { 0, 2, 1, 3, 33, 5, Log2.unmask(-194), 0,
            2, 1, 3, 33, 6, Log2.unmask(-196), 0, 26, 2, 3, 34, 3, -482, 0, 24, 2, 3, 32,
            5, -420, 0, 24, 2, 3, 33, 8, -265, 0, 19, 3, 3, 31, 2, -273, 0, 19, 3, 3, 32,
            2, -228, 0, 19, 3, 3, 33, 3, -220, 0, 19, 3, 3, 37, 4, -455, 0, 19, 3, 3, 34,
            5, -206, 0, 19, 3, 3, 35, 6, -220, 0, 19, 3, 3, 36, 6, -255 };

    /**
     * Draws at the building's centre shifted by offsetX. offsetY is not added to the centre y; it
     * is passed negated as a separate argument to Log2.drawAnimation.
     */
    private void drawParticle(Camera ctx, AnimationPlayer particle, int offsetX, int offsetY, int layer)
    {
        Log2.drawAnimation(particle, ctx, getCenterX() + offsetX, getCenterY(),
                -offsetY, layer);
    }

    /**
     * Frame range that particle restarts draw from; set once by initParticles.
     */
    private static int particleMinFrame = 0;
    private static int particleMaxFrame = 0;
    private static AnimationPlayer[] particleSprites = null;
    /**
     * True for a particle only in the frame where reloadParticles restarted it. updateState moves
     * that bubble to a new random spot and lets the other bubbles drift upward.
     */
    private static boolean[] particleVisible = null;
    public CityManager map;
    public int category;
    public int buildingId;
    /**
     * TimeUtil timestamp that getElapsedSeconds measures from. It is reset on collection, on the
     * start of removal and by setStartTime.
     */
    public long startTime;
    public long endTime;
    public long pendingTime;
    public boolean isPending;
    /**
     * Level in the form produced by TimeUtil.encodeLevel; every read in this class goes through
     * TimeUtil.getLevel.
     */
    public int levelIndex;
    public AnimationPlayer iconSprite;
    public AnimationPlayer buildSprite;

    /**
     * Casts without a check and fails if index is outside the occupants list.
     */
    private Pedestrian getOccupant(int index)
    {
        return (Pedestrian)this.occupants.elementAt(index);
    }

    /**
     * Returns the first spawned occupant whose characterType matches, or null. Pedestrians that
     * are not spawned are skipped even when their type matches.
     */
    private Pedestrian findOccupant(int type)
    {
        for (int i = 0; i < this.occupants.size(); i++)
        {
            Pedestrian ped = getOccupant(i);
            if ((ped.isSpawned()) &&
                    (ped.characterType == type)) {
                return ped;
            }
        }
        return null;
    }

    /**
     * Keeps boostValue as a running maximum. A smaller value leaves it unchanged, so only
     * resetBoost lowers it.
     */
    private int maxBoost(int value)
    {
        if (value > this.boostValue) {
            this.boostValue = value;
        }
        return this.boostValue;
    }

    /**
     * Pairs of base width and height in tiles, indexed by base frame: frame f uses entries 2f and
     * 2f+1, for frames 0 to 13.
     */
    private static final int[] baseDimTable = { 7, 8, 7, 7, 6, 6, 5, 5, 6, 5, 8, 9,
            10, 7, 7, 10, 9, 9, 9, 12, 4, 4, 8, 8, 7, 9, 3, 3 };

    /**
     * Occupant ids read by load and held until attachTo turns them into Pedestrians; attachTo sets
     * it back to null.
     */
    private int[] pendingIds = null;

    /**
     * Only category 4 has a timer bonus, taken from table 39 column 1 at row accessLevel; every
     * other category gets 0.
     */
    public int getTimerBonus()
    {
        return this.category == 4 ? GameBalance.getValue(39, 1, this.accessLevel) : 0;
    }

    public void fillScreenRect(int[] out)
    {
        // The footprint box is copied into cachedBounds before computeBoundsFor overwrites the
        // shared Log2.tempRect with the world bounds. Both boxes pass through the same array, so
        // this order must be kept.
        fillRect(Log2.tempRect);

        for (int i = 0; i < 4; i++) {
            this.cachedBounds[i] = Log2.tempRect[i];
        }

        computeBoundsFor(Log2.tempRect, true);
        // While counting down or just revealed, the world rect's x is pushed right by half the
        // footprint width before the two boxes are merged into out.
        if ((getState() instanceof CountdownState2) || (getState() instanceof FogRevealState)) {
            Log2.tempRect[0] += this.cachedBounds[2] / 2;
        }
        Log2.computeBounds(out, this.cachedBounds[0], this.cachedBounds[1], this.cachedBounds[2], this.cachedBounds[3], Log2.tempRect[0], Log2.tempRect[1], Log2.tempRect[2], Log2.tempRect[3]);
    }

    /**
     * Draws each sprite layer whose layerIds entry equals depth, at layerBase plus the layer's own
     * offset. render calls this with 0 before the main sprite and with 1 after it, so a layer's id
     * decides which side of the building it is drawn on.
     */
    private void drawLayers(int depth)
    {
        Camera ctx = this.map.camera;
        if (this.spriteLayers != null)
            for (int i = 0; i < this.spriteLayers.length; i++) {
                if ((this.spriteLayers[i] != null) && (this.layerIds[i] == depth)) {
                    int drawOffsetX = this.layerOffsetX[i];
                    int drawOffsetY = this.layerOffsetY[i];

                    drawSpriteOffset(ctx, this.spriteLayers[i], this.layerBaseX + drawOffsetX, drawOffsetY + this.layerBaseY, 0);
                }
            }
    }

    /**
     * Lookup key for the table-56 row used by getLevelBonus; it is persisted for category 2 only.
     */
    int ownerLevel = 0;
    /** Set on load for layout entries (column 6 = 1) that belong to the player's own city. */
    public boolean ownedByPlayer;

    /**
     * Builds the isometric footprint box as x, y, width, height. Example: 2x3 tiles at (100, 200)
     * gives x 100, y 200 - 64 = 136, width 128 + 192 = 320 and height (200 + 96) - 136 = 160.
     */
    private void fillRect(int[] outRect)
    {
        outRect[0] = (int)this.position.x;
        outRect[1] = ((int)(this.position.y - getWidthTiles() * 32));
        outRect[2] = ((int)(this.position.x + getWidthTiles() * 64 + getHeightTiles() * 64));
        outRect[3] = ((int)(this.position.y + getHeightTiles() * 32));
        outRect[2] -= outRect[0];
        outRect[3] -= outRect[1];
    }

    private boolean isLairReady = false;

    public BattleFormation lairController;

    /**
     * Categories 2 and 3 have no base. The -1 result makes drawIcon, renderBase, renderStorage and
     * computeRects skip the base.
     */
    private int getBaseFrame()
    {
        return (this.category != 3) && (this.category != 2) ? BuildingTable.getBaseFrame(this.category, this.buildingId) : -1;
    }

    /**
     * Raises the building one level and pays the difference in coin value.
     */
    final void collectProduction()
    {
        Analytics.logStep(82);

        int before = getCoinAmount();
        // The old level's coin amount is taken out of inventory item 3 and the new level's amount
        // is added back, so the stock changes by after - before. Example: 100 then 150 gives +50.
        Inventory.addAmount(3, -before);
        if ((AdManager.getInstance() != null) && (AdManager.isInitialized())) {
            AdManager.reportBuildingCoins(this, before);
        }
        // Increments the stored level, so the getCoinAmount call below reads the new level.
        setLevel(TimeUtil.getLevel(this.levelIndex) + 1);

        int after = getCoinAmount();

        Analytics.logStep(99);
        Inventory.addAmount(3, after);
        // Only a positive difference spawns a coin collectable (-5) of that size, on a walkable
        // tile near the building's centre.
        if (after - before > 0) {
            MapNode t = this.map.grid.findWalkableTile(getTileColumn() + getWidthTiles() / 2 + 1, getTileRow() + getHeightTiles() / 2 - 1);

            Collectable.spawn(-5, after - before, this.map.nextId, this.map, t, 0, true);
        }
        setState(UpgradeState.getInstance());

        DmkOnline.refreshStandardProfile(this);
    }

    public int zOrder = 1;
    int layerIndex = 0;
    /**
     * Colour track that setHighlighted tweens and setActive sets directly.
     */
    public AnimationTrack highlightColor = new AnimationTrack(0);

    /**
     * Called once per frame through beginFrame. Advances the shared particles. A finished particle
     * restarts on a random frame and is flagged visible for this frame only; a particle still
     * running is flagged not visible.
     */
    public static void reloadParticles()
    {
        if (particleSprites != null)
            for (int i = 0; i < 5; i++) {
                particleSprites[i].advance(FrameTimer.getDelta());
                if (particleSprites[i].isDone()) {
                    int startFrame = Log2.randomBetween(particleMinFrame, particleMaxFrame);
                    particleSprites[i].play(startFrame, 1);
                    particleVisible[i] = true;
                } else {
                    particleVisible[i] = false;
                }
            }
    }

    /**
     * Map object that handleTap destroys and clears the first time a revealed building
     * (FogRevealState) is claimed.
     */
    public MapObject progressEffect;

    private boolean isCategoryThree()
    {
        return this.category == 3;
    }

    public MapObject pendingEffect;
    private int layerBaseX;
    private int layerBaseY;

    private int[] layerIds;
    AnimationPlayer[] spriteLayers;

    private boolean hasBubbles = false;
    private Vec2[] bubbleOffsets = null;
    /**
     * Collision size from the sprite sheet, loaded lazily by containsPoint; -1 means it is not
     * loaded yet.
     */
    private int cachedIndex = -1;
    private int[] cachedArray = null;
    private int[] cachedBounds = new int[4];

    /**
     * The root building uses fixed bounds held by CityManager. Any other building extends its tile
     * box by tileMargin on each side, as do getMinY, getMaxX and getMaxY.
     */
    public int getMinX()
    {
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        return this == CityManager.getRootBuilding() ? CityManager.firstX : getTileX() - tileMargin;
    }

    public int getMinY()
    {
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        return this == CityManager.getRootBuilding() ? CityManager.secondY : getTileY() - tileMargin;
    }

    public int getMaxX()
    {
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        return this == CityManager.getRootBuilding() ? CityManager.secondX : getTileMaxX() + tileMargin;
    }

    public int getMaxY()
    {
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        return this == CityManager.getRootBuilding() ? CityManager.firstY : getTileMaxY() + tileMargin;
    }

    int lastTouchX;
    int lastTouchY;

    public void setLastTouch(int x, int y) {
        this.lastTouchX = x;
        this.lastTouchY = y;
    }

    /**
     * Runs when a visit-state building is tapped with range shown.
     */
    private void handleVisitTouch() {
        Log2.log("################## Touched a visitable Building !!!!! #############################################");
        TycoonGameState tc = TycoonGameState.getInstance();
        Friend bd = tc.buildingData;
        if (bd.hasVisitActions()) {
            // Boosting also hides the bubble. Removing this building from the visitable list keeps
            // it out of the camera targets chosen below.
            setSocialBoosted(true);
            setTouchable(false);
            Vector vecVisit = tc.visitableBuildings;
            vecVisit.removeElement(this);
            // A result of 0 shows layer 62 and advances task 10. The first time that happens while
            // not already visiting, it also sets both visit flags and opens the friend selector.
            if (bd.performVisitAction(this) == 0) {
                ScreenManager.showLayer(62);
                TaskTracker.get().advance(10, 1);

                if (!PlayerProfile.getProfile().isVisiting)
                {
                    PlayerProfile.getProfile().visitDone = true;
                    PlayerProfile.getProfile().isVisiting = true;
                    VisitFriendHudLayer.getInstance().showVisitSelector();
                }
            } else {
                // Otherwise the camera pans to each remaining visitable building that is not
                // boosted. While the visit is not marked done, the board is attached to that
                // building and started.
                for (int i = 0; i < vecVisit.size(); i++) {
                    CityBuilding rc = (CityBuilding)vecVisit.elementAt(i);
                    if (!rc.isSocialBoosted) {
                        rc.moveCameraTo(3000, -1, 3);

                        if (!PlayerProfile.getProfile().visitDone) {
                            ConnectedState board = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().board;

                            board.attachTarget(rc);
                            board.startMove(1);
                        }
                    }
                }
            }

            Log2.log("VisitActions? " + (int)bd.visitActions);
        }
        // Always pays out, even when no visit action was left. In IdleState, updateBaseState pays
        // DmkOnline's visit reward as magic and no XP.
        updateBaseState();

        MapObject.create(12, 5, this.map, getCenterX(), getCenterY(), true);

        DmkOnline.addSaveGameTime(TimeUtil.getLevel(1778036442));
    }

    /**
     * True while a bubble is shown over the building. isTouchedAt and removeState read it, and it
     * is cleared when the last pending action is collected outside the produced state.
     */
    boolean hasTouchFlag = false;
    private int touchValue = 0;
    /**
     * Bubble type last chosen for queued actions: 2 or 13 here, or the actionType given to
     * addPendingAction.
     */
    private int pendingAction;
    /**
     * Mode handed to ModeScreen when the bubble is drawn. removeState hides type 3 while visiting,
     * and enableCollectBubble uses 6 under a social boost.
     */
    int bubbleType;
    public int counterValue;
    public int productionRate;
    public int storageLimit;
    public int storageCount;

    /**
     * Three pedestrians for a category-3 building. They are saved as actor ids and rebuilt by
     * attachTo from pendingAmounts.
     */
    public Pedestrian[] slots = { null, null, null };

    public int[] slotCounts = { 0, 0, 0 };
    public boolean hasRewardSlot;
    public int rewardCount;
    public int rewardLimit;
    public AnimationPlayer rewardSpriteA;
    public AnimationPlayer rewardSpriteB;
    public AnimationPlayer rewardSpriteC;
    public AnimationPlayer shadowSprite;
    public AnimationPlayer footprintSprite;
    public int pendingX;
    public int pendingY;
    public boolean isOccupied;
    public int tintColor;
    public int tintAlpha;
    private int accessTier;
    public int actionMode;
    /**
     * Each entry is an int[2] of {type, id}. Type 1 is an occupant to collect, type 2 a finished
     * item, and any other type a reward index. handleTap consumes one entry from the front per
     * tap.
     */
    public Vector pendingActions = new Vector();

    public boolean hasPendingActions() {
        return this.pendingActions.size() > 0;
    }

    /**
     * Shows bubble type with param. While visiting, only type 6 stays visible; any other type is
     * recorded but its flag is dropped.
     */
    public void queueAction(int type, int param) {
        this.hasTouchFlag = true;
        this.bubbleType = type;
        this.touchValue = param;
        if ((TycoonGameState.isVisiting()) && (type != 6)) {
            this.hasTouchFlag = false;
        }
    }

    /**
     * Hit-tests the bubble, not the building: the rectangle is anchored at the building's centre x
     * and its y. Nothing is hit while no bubble is up.
     */
    public boolean isTouchedAt(int x, int y) {
        return (this.hasTouchFlag)
                && (ModeScreen.getInstance().hitTestRect(x, y, getCenterX(), getY()));
    }

    public void setLayerBase(int offsetX, int offsetY) {
        this.layerBaseX = offsetX;
        this.layerBaseY = offsetY;
    }

    public MapNode findAdjacentTile(MapNode startTile) {
        MapNode neighbor;
        PathFinder finder = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().pathFinder;
        // Four buildings use fixed landmark cells from the city instead of searching around their
        // footprint.
        if (this.buildingId == 11) {
            neighbor = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getLandmarkCell(60);
        } else if (this.buildingId == 9) {
            neighbor = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getLandmarkCell(44);
        } else if (this.buildingId == 23) {
            neighbor = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getLandmarkCell(46);
        } else if (this.buildingId == 29) {
            neighbor = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getLandmarkCell(45);
        } else {
            // The first choice is the tile left of the footprint at half height. If it is missing
            // or unreachable, the code tries the left column, then the row below, then the right
            // column, then the row above. Example, 2x3 at column 10, row 5: (9,6), then (9,5..7),
            // (10..11,8), (12,5..7), (10..11,4).
            neighbor = this.map.getCell(
                    getTileColumn() - 1,
                    getTileRow() + getHeightTiles() / 2);
            if ((neighbor == null) || (!finder.reachable(startTile, neighbor)))
            {
                int endY = getTileRow() + getHeightTiles();
                int left = getTileColumn() - 1;
                for (int y = getTileRow(); y < endY; y++) {
                    neighbor = this.map.getCell(left, y);
                    if ((neighbor != null) && (finder.reachable(startTile, neighbor))) {
                        return neighbor;
                    }
                }
                int endX = getTileColumn() + getWidthTiles();
                int x = getTileColumn();
                int bottom = getHeightTiles() + getTileRow();
                for (; x < endX; x++) {
                    neighbor = this.map.getCell(x, bottom);
                    if ((neighbor != null) && (finder.reachable(startTile, neighbor))) {
                        return neighbor;
                    }
                }
                endY = getTileRow() + getHeightTiles();
                int right = getTileColumn() + getWidthTiles();
                for (int y = getTileRow(); y < endY; y++) {
                    neighbor = this.map.getCell(right, y);
                    if ((neighbor != null) && (finder.reachable(startTile, neighbor))) {
                        return neighbor;
                    }
                }
                endX = getTileColumn() + getWidthTiles();
                x = getTileColumn();
                int top = getTileRow() - 1;
                for (; x < endX; x++) {
                    neighbor = this.map.getCell(x, top);
                    if ((neighbor != null) && (finder.reachable(startTile, neighbor))) {
                        return neighbor;
                    }
                }
                // Returns null when no side cell is reachable from startTile, so callers must
                // handle that result.
                return null;
            }
        }
        return neighbor;
    }

    /**
     * Must follow load. pendingIds must be non-null here, which only load guarantees, possibly
     * with length 0. Static buildings (hasFlag) are not registered with the map. For category 3,
     * the slot actor ids read by load become slot pedestrians. An active category-2 building in
     * FogRubState gets its highlight back.
     */
    public void attachTo(CityManager dst)
    {
        this.map = dst;
        if (!hasFlag()) {
            this.map.registerBuilding(this);
        }
        for (int i = 0; i < this.pendingIds.length; i++) {
            this.occupants.addElement(this.map.getPedestrianById(this.pendingIds[i]));
        }
        this.pendingIds = null;
        if (this.category == 3) {
            for (int i = 0; i < 3; i++) {
                this.slots[i] = ((Pedestrian)this.map.getActorById(this.pendingAmounts[i]));
            }
        }
        if ((this.category == 2) && ((getState() instanceof FogRubState)) && (this.isActive)) {
            showBubble(true);
        }
    }

    /**
     * Hands the state to Actor. The instanceof checks after that only log which state was entered.
     */
    @Override
    public void setState(BaseState newState)
    {
        Log2.log("CityBuilding.EnterState " + newState);
        super.setState(newState);
        if ((newState instanceof TurnState)) {
            Log2.log("ENTER STATE DRAGGING");
        }
        if ((newState instanceof FogRevealState)) {
            Log2.log("ENTER STATE FORMED");
        }
        if ((newState instanceof CountdownState2)) {
            Log2.log("ENTER STATE FORMING");
        }
        if ((newState instanceof IdleState2)) {
            Log2.log("ENTER STATE IDLE");
        }
        if ((newState instanceof PanelState)) {
            Log2.log("ENTER STATE MOVE_INVALID");
        }
        if ((newState instanceof DragState)) {
            Log2.log("ENTER STATE MOVE_VALID");
        }
        if ((newState instanceof QueueWaitState)) {
            Log2.log("ENTER STATE PRODUCED");
        }
        if ((newState instanceof ProducingState)) {
            Log2.log("ENTER STATE PRODUCING");
        }
        if ((newState instanceof RecoverState)) {
            Log2.log("ENTER STATE EVIL");
        }
        if ((newState instanceof IdleState)) {
            Log2.log("ENTER STATE VISIT ME");
        }
        if ((newState instanceof LairState)) {
            Log2.log("ENTER LAIR ACTIVE");
        }
        if ((newState instanceof DefaultState)) {
            Log2.log("ENTER LAIR AVAILABLE");
        }
        if ((newState instanceof SearchState)) {
            Log2.log("ENTER LAIR READY");
        }
        if ((newState instanceof BuildingStateStoring)) {
            Log2.log("ENTER STATE STORING");
        }
        if ((newState instanceof TimedProductionState))
            Log2.log("ENTER STATE OBSTACLE");
    }

    @Override
    public void render(Camera ctx)
    {
        drawLayers(0);

        // Flashing pulse in FogRubState. Total time modulo 4096, shifted right by 4, gives 0..255;
        // that is folded into a triangle peaking at 128 and used as the alpha byte of a white
        // tint. Example: at 3000 ms, 3000 >> 4 = 187, which folds to 69.
        if ((this.isFlashing) && ((getState() instanceof FogRubState))) {
        	int alp = (int)(FrameTimer.getTotalTime() % 4096L) >> 4;
        	
            alp = alp > 128 ? 256 - alp : alp;
            
            setColorTint(0xFFFFFF | alp << 24);
            
            setAlphaBlend(true);
        }

        if (this.sprite != null) {
        	applyBlendState();
        	
            renderSimple(ctx);
            
            if ((getState() instanceof UpgradeState)) {
                renderStorage(ctx);
            }
            // Category 2 on sprite set 1 draws its depth-1 layers right after the sprite. Every
            // other building draws them later, after the footprint and the blend reset.
            if ((this.category == 2) && (this.spriteSet == 1)) {
                drawLayers(1);
            }
        }

        if ((this.isFlashing) && (!(getState() instanceof FogRubState))) {
        	renderFootprint(ctx);
        }

        // Resets the blend state set up for the FogRubState pulse so that later draws are not
        // tinted.
        if ((getState() instanceof FogRubState)) {
            resetBlendState();
            GlBatch.setColor(255, 255, 255, 255);
        }

        if ((this.category != 2) || (this.spriteSet != 1)) {
            drawLayers(1);
        }

        if (this.extraSprites != null) {
            Camera camera = this.map.camera;
            for (int i = 0; i < this.extraSprites.length; i++) {
                if ((this.sprite != null) && (this.extraSprites[i] != null)) {
                    sprite.getSheet();
                    sprite.getTileId();

                    getX();
                    getY();

                    this.extraSprites[i].getSheet();
                    this.extraSprites[i].getTileId();

                    Log2.flushRender();
                }
            }
        }
        // The first draw gives bubbles their offsets; after that, the five shared particle players
        // are drawn at this building's own offsets.
        if (this.hasBubbles) {
            if (this.bubbleOffsets == null) {
                initBubbles();
            }
            for (int i = 0; i < 5; i++)
                drawSpriteOffset(ctx, particleSprites[i], (int)this.bubbleOffsets[i].x, (int)this.bubbleOffsets[i].y, 0);
        }
    }

    public void drawSpriteAt(Camera ctx, AnimationPlayer s, int x, int y)
    {
        drawParticle(ctx, s, 0, 0, getLayer());
    }

    /**
     * Fills the building panel for the residents tab (MODE_DEFAULT) or the info tab (MODE_ALT),
     * then sizes the scroll pane, panel, scroll bar and footer to the content.
     */
    public void fillInfoMenu(ScreenManager2 menu, int tab)
    {
        menu.mode = tab;
        ListContainer list = new ListContainer(1);
        TextLabel title = menu.getLabel(6);
        // Level 1 shows frame 225, level 2 shows 224, and any other level shows 226.
        int levelFrame = 226;
        if (TimeUtil.getLevel(this.levelIndex) == 1) {
            levelFrame = 225;
        } else if (TimeUtil.getLevel(this.levelIndex) == 2) {
            levelFrame = 224;
        }
        menu.getPanel(12).setAttribute(7, levelFrame);
        int[] bounds = { 0, 0, 0, 0 };
        // The string's '#' markers are filled with the building name and the one-based level.
        title.setText(StringTable.replace(StringTable.getString(32973), '#',
                BuildingTable.getName(0, this.buildingId), String.valueOf(TimeUtil.getLevel(this.levelIndex) + 1)));
        // Residents tab: the header comes first, then one entry per resident pair whose id
        // ScreenManager2 has not yet marked.
        if (tab == ScreenManager2.MODE_DEFAULT) {
            Button2 residentsTab = menu.getButton(3);
            residentsTab.setEnabled(true);
            residentsTab.setSelected(true);
            residentsTab.setAttribute(20, 3);
            Button2 infoTab = menu.getButton(4);
            infoTab.setEnabled(CityManager.getOptions().infoTabEnabled);
            infoTab.setSelected(false);
            infoTab.setAttribute(20, 0);
            menu.getIcon(10).getBounds(bounds, 0, 0);
            UpgradeScreen header = (UpgradeScreen) UpgradeScreen.getInstance().setFocusable(true);
            header.activateLayer(true);
            header.layoutItems(this);
            list.addItem(header);
            for (int i = 0; i < this.occupants.size(); i++) {
                Pedestrian ped = getOccupant(i);
                BuildingData pair = CatalogHolder.instance.findPair(ped.characterType);
                if ((pair != null) && (!ScreenManager2.getInstance().isIdSet(pair.id))) {
                    // side is 2 only when the pedestrian matches the pair's second type and not
                    // its primary slot type; otherwise it is 1.
                    int side = pair.slot == ped.characterType ? 1 : pair.getSecondType() == ped.characterType ? 2 : 1;
                    UpgradeScreen2 entry = (UpgradeScreen2) UpgradeScreen2.getInstance().setFocusable(true);
                    entry.activateLayer(true);
                    entry.initWithItem(ped, side);
                    int listed = 0;
                    // An entry is added only for the first occupant of a pair. The loop below then
                    // assigns ped to every listed entry of the same pair, including one just added
                    // for it.
                    for (int j = 0; j < i; j++) {
                        Pedestrian other = getOccupant(j);
                        if ((other.characterType == pair.slot) || (other.characterType == pair.getSecondType())) {
                            listed = 1;
                        }
                    }
                    if (listed == 0) {
                        list.addItem(entry);
                    }
                    for (int j = 0; j < list.items.size(); j++) {
                        if ((list.getItem(j) instanceof UpgradeScreen2)) {
                            UpgradeScreen2 existing = (UpgradeScreen2)list.getItem(j);
                            if (CatalogHolder.instance.findPair(existing.primaryItem.characterType).id == CatalogHolder.instance.findPair(ped.characterType).id) {
                                existing.assignItem(ped, pair.slot == ped.characterType);
                            }
                        }
                    }
                }
            }
        } else if (tab == ScreenManager2.MODE_ALT) {
            // Info tab: a single TimedEventLayer bound to this building.
            Button2 residentsTab = menu.getButton(3);
            residentsTab.setEnabled(true);
            residentsTab.setSelected(false);
            residentsTab.setAttribute(20, 0);
            Button2 infoTab = menu.getButton(4);
            infoTab.setEnabled(CityManager.getOptions().infoTabEnabled);
            infoTab.setSelected(true);
            infoTab.setAttribute(20, 3);
            menu.getIcon(11).getBounds(bounds, 0, 0);
            TimedEventLayer info = (TimedEventLayer) TimedEventLayer.getInstance().setFocusable(true);
            info.activateLayer(true);
            info.bindItem(this);
            list.addItem(info);
        }
        ScrollPane pane = menu.getScrollPane(8);
        pane.reset();
        pane.setViewRect(bounds);
        pane.setContentSize(list.getWidth(), list.getHeight());
        pane.setContent(1, list);
        ImageWidget panel = menu.getImage(2);
        // The panel may extend no lower than 10 pixels above the screen bottom, and no further
        // than its own maximum height below its top.
        int maxHeight = (int)Math.min(GLLib.getScreenHeight() - panel.bounds.y - 10.0F, panel.bounds.y + panel.getMaxHeight());
        panel.setPanelHeight(maxHeight);
        ScrollBar bar = menu.getScrollBar(9);
        bar.setAttribute(7, bounds[3] - bounds[1] - Log2.unmask(40));
        bar.setVisible(true);
        pane.scrollBar = bar;
        // The scroll bar shows only on the residents tab, and only while there is content left to
        // scroll.
        bar.setVisible((tab == ScreenManager2.MODE_DEFAULT) && (pane.getScrollOffset() < pane.getMaxScroll()));
        // When the panel is taller than the list plus a margin, it shrinks to fit the list. A
        // building with no occupants also loses the bar.
        if (panel.getHeight() > list.getHeight() + Log2.unmask(25)) {
            panel.setPanelHeight(Math.min(maxHeight, (int)(-panel.bounds.y + pane.bounds.y + list.getHeight() + Log2.unmask(25))));
            if (this.occupants.size() == 0) {
                bar.setVisible(false);
            }
        }
        ImageWidget footer = menu.getFooter(16);
        // The footer is stretched so that its bottom meets the panel's bottom.
        int bottom = (int)panel.bounds.y + panel.getHeight();
        footer.resize(footer.getContentWidth(), bottom - (int)footer.bounds.y);
    }

    /**
     * Reads fields in exactly the order save writes them; a field added to one must be added at
     * the same point in the other. A count below 0 means a null array. Occupants and category-3
     * slots arrive as ids only and stay unresolved until attachTo.
     */
    @Override
    public void load(DataInputStream stream) throws IOException
    {
        super.load(stream);
        this.category = stream.readByte();
        this.buildingId = stream.readByte();
        this.savedX = stream.readInt();
        this.savedY = stream.readInt();
        this.startTime = stream.readLong();
        this.isUnlocked = stream.readBoolean();
        this.layerIndex = stream.readByte();
        // Occupants become a new empty Vector sized for the count, while their ids wait in
        // pendingIds.
        int occupantCount = stream.readInt();
        this.occupants = new Vector(occupantCount);
        this.pendingIds = new int[occupantCount];
        for (int i = 0; i < occupantCount; i++) {
            this.pendingIds[i] = stream.readInt();
        }
        int actionCount = stream.readInt();
        this.pendingActions.removeAllElements();
        this.pendingActions.ensureCapacity(actionCount);
        for (int i = 0; i < actionCount; i++) {
            byte kind = stream.readByte();
            int id = stream.readInt();
            this.pendingActions.addElement(new int[] { kind, id });
        }
        this.accessLevel = stream.readByte();
        this.isRemoving = stream.readBoolean();
        this.isHighlighted = stream.readBoolean();
        this.isActive = stream.readBoolean();
        this.maxTimer = stream.readInt();
        this.iconSprite = Log2.readAnimation(stream);
        this.buildSprite = Log2.readAnimation(stream);
        this.shadowSprite = Log2.readAnimation(stream);
        this.isOccupied = stream.readBoolean();
        this.tintColor = stream.readInt();
        this.tintAlpha = stream.readInt();
        this.accessTier = stream.readByte();
        this.actionMode = stream.readByte();
        this.boostValue = stream.readInt();
        int layerCount = stream.readInt();
        if (layerCount < 0) {
            this.spriteLayers = null;
            this.layerIds = null;
        } else {
            this.spriteLayers = new AnimationPlayer[layerCount];
            this.layerIds = new int[layerCount];
            this.layerOffsetX = new int[layerCount];
            this.layerOffsetY = new int[layerCount];
            for (int i = 0; i < layerCount; i++) {
                this.spriteLayers[i] = Log2.readAnimation(stream);
                this.layerIds[i] = stream.readByte();
                this.layerOffsetX[i] = stream.readInt();
                this.layerOffsetY[i] = stream.readInt();
            }
        }
        this.layerBaseX = stream.readInt();
        this.layerBaseY = stream.readInt();
        int extraCount = stream.readInt();
        if (extraCount < 0) {
            this.extraSprites = null;
            this.extraSpriteOffsets = null;
        } else {
            this.extraSprites = new AnimationPlayer[extraCount];
            this.extraSpriteOffsets = new int[extraCount];
            for (int i = 0; i < extraCount; i++) {
                this.extraSprites[i] = Log2.readAnimation(stream);
                this.extraSpriteOffsets[i] = stream.readShort();
            }
        }
        this.counterValue = stream.readInt();
        this.footprintSprite = Log2.readAnimation(stream);
        this.pendingX = stream.readInt();
        this.pendingY = stream.readInt();
        this.hasTouchFlag = stream.readBoolean();
        this.bubbleType = stream.readByte();
        this.touchValue = stream.readInt();
        this.pendingAction = stream.readByte();
        // The level is stored in decoded form, so setLevel encodes it again.
        setLevel(stream.readByte());
        // Category 3 carries its production and reward fields plus the slot data; every other
        // category carries accumulatedValue in that position instead.
        if (this.category == 3) {
            this.productionRate = stream.readInt();
            this.storageLimit = stream.readInt();
            this.storageCount = stream.readInt();
            this.hasRewardSlot = stream.readBoolean();
            this.rewardCount = stream.readInt();
            this.rewardLimit = stream.readInt();
            for (int i = 0; i < 3; i++) {
                this.pendingAmounts[i] = stream.readInt();
                this.slotCounts[i] = stream.readInt();
            }
            this.rewardSpriteA = Log2.readAnimation(stream);
            this.rewardSpriteB = Log2.readAnimation(stream);
            this.rewardSpriteC = Log2.readAnimation(stream);
        } else {
            this.accumulatedValue = stream.readInt();
        }
        if (this.category == 0) {
            this.isVisitUnlocked = stream.readBoolean();
        }
        if (this.category == 2) {
            this.isLairReady = stream.readBoolean();
            this.ownerLevel = stream.readByte();
        }
        this.isSocialBoosted = stream.readBoolean();
        this.boostStartTime = stream.readLong();
        // Bubble offsets are not stored. setHasBubbles builds new random ones, or clears them.
        setHasBubbles(stream.readBoolean());
    }

    /**
     * Mirror of load. Occupants are written as characterType, which attachTo later resolves with
     * getPedestrianById. Category-3 slots are written as map actor ids.
     */
    @Override
    public void save(DataOutputStream stream) throws IOException
    {
        super.save(stream);
        stream.writeByte(this.category);
        stream.writeByte(this.buildingId);
        stream.writeInt(this.savedX);
        stream.writeInt(this.savedY);
        stream.writeLong(this.startTime);
        stream.writeBoolean(this.isUnlocked);
        stream.writeByte(this.layerIndex);
        stream.writeInt(this.occupants.size());
        for (int i = 0; i < this.occupants.size(); i++) {
            stream.writeInt(((Pedestrian)this.occupants.elementAt(i)).characterType);
        }
        stream.writeInt(this.pendingActions.size());
        for (int i = 0; i < this.pendingActions.size(); i++) {
            int[] action = (int[])this.pendingActions.elementAt(i);
            stream.writeByte(action[0]);
            stream.writeInt(action[1]);
        }
        stream.writeByte(this.accessLevel);
        stream.writeBoolean(this.isRemoving);
        stream.writeBoolean(this.isHighlighted);
        stream.writeBoolean(this.isActive);
        stream.writeInt(this.maxTimer);
        Log2.writeAnimation(this.iconSprite, stream);
        Log2.writeAnimation(this.buildSprite, stream);
        Log2.writeAnimation(this.shadowSprite, stream);
        stream.writeBoolean(this.isOccupied);
        stream.writeInt(this.tintColor);
        stream.writeInt(this.tintAlpha);
        stream.writeByte(this.accessTier);
        stream.writeByte(this.actionMode);
        stream.writeInt(this.boostValue);
        stream.writeInt(this.spriteLayers == null ? -1 : this.spriteLayers.length);
        if (this.spriteLayers != null) {
            for (int i = 0; i < this.spriteLayers.length; i++) {
                Log2.writeAnimation(this.spriteLayers[i], stream);
                stream.writeByte(this.layerIds[i]);
                stream.writeInt(this.layerOffsetX[i]);
                stream.writeInt(this.layerOffsetY[i]);
            }
        }
        stream.writeInt(this.layerBaseX);
        stream.writeInt(this.layerBaseY);
        stream.writeInt(this.extraSprites != null ? this.extraSprites.length : -1);
        if (this.extraSprites != null) {
            for (int i = 0; i < this.extraSprites.length; i++) {
                Log2.writeAnimation(this.extraSprites[i], stream);
                stream.writeShort(this.extraSpriteOffsets[i]);
            }
        }
        stream.writeInt(this.counterValue);
        Log2.writeAnimation(this.footprintSprite, stream);
        stream.writeInt(this.pendingX);
        stream.writeInt(this.pendingY);
        stream.writeBoolean(this.hasTouchFlag);
        stream.writeByte(this.bubbleType);
        stream.writeInt(this.touchValue);
        stream.writeByte(this.pendingAction);
        stream.writeByte(TimeUtil.getLevel(this.levelIndex));
        if (this.category == 3) {
            stream.writeInt(this.productionRate);
            stream.writeInt(this.storageLimit);
            stream.writeInt(this.storageCount);
            stream.writeBoolean(this.hasRewardSlot);
            stream.writeInt(this.rewardCount);
            stream.writeInt(this.rewardLimit);
            for (int i = 0; i < 3; i++) {
                stream.writeInt(this.map.getActorId(this.slots[i]));
                stream.writeInt(this.slotCounts[i]);
            }
            Log2.writeAnimation(this.rewardSpriteA, stream);
            Log2.writeAnimation(this.rewardSpriteB, stream);
            Log2.writeAnimation(this.rewardSpriteC, stream);
        } else {
            stream.writeInt(this.accumulatedValue);
        }
        if (this.category == 0) {
            stream.writeBoolean(this.isVisitUnlocked);
        }
        if (this.category == 2) {
            stream.writeBoolean(this.isLairReady);
            stream.writeByte(this.ownerLevel);
        }
        stream.writeBoolean(this.isSocialBoosted);
        stream.writeLong(this.boostStartTime);
        stream.writeBoolean(this.hasBubbles);
    }

    public int getCategory()
    {
        return this.category;
    }

    /**
     * Plays def with a loop count of 1, creating the sprite first if there is none.
     */
    public void playSprite(int def) {
        if (this.sprite == null) {
            ensureSprite();
        }
        this.sprite.play(def, 1);
    }

    /**
     * Coin value per level: level 0 reads the first bonus column, level 1 the second, and 2 or
     * above the third.
     */
    public int getBuildCost(int level) {
        return level == 0 ? BuildingTable.getBonusLevel1(this.category, this.buildingId) : level == 1
                ? BuildingTable.getBonusLevel2(this.category, this.buildingId)
                : BuildingTable.getBonusLevel3(this.category, this.buildingId);
    }

    /**
     * Category 4 reads table 39 column 3 at accessLevel. Other categories scale the level's XP by
     * the XP multiplier and truncate. Example: multiplier 1.5 and table XP 7 give (int) 10.5 = 10.
     */
    public int getProduction(int level)
    {
        return this.category == 4 ? GameBalance.getValue(39, 3, this.accessLevel)
                : level == 0 ? (int)(LevelManager.getXpMultiplier() * BuildingTable
                .getXpLevel1(this.category, this.buildingId))
                : level == 1 ? (int)(LevelManager.getXpMultiplier() * BuildingTable
                .getXpLevel2(this.category, this.buildingId))
                : (int)(LevelManager.getXpMultiplier() * BuildingTable
                .getXpLevel3(this.category, this.buildingId));
    }

    /**
     * Same scheme as getProduction, but the magic column is scaled by the XP bonus and rounded up.
     * Example: bonus 1.2 and magic 11 give ceil(13.2) = 14.
     */
    public int getRewardAmount(int level)
    {
        return this.category == 4 ? GameBalance.getValue(39, 2, this.accessLevel)
                : level == 0 ? MathUtil.ceilInt(LevelManager.getXpBonus()
                * BuildingTable.getMagicLevel1(this.category, this.buildingId))
                : level == 1 ? MathUtil.ceilInt(LevelManager.getXpBonus()
                * BuildingTable.getMagicLevel2(this.category, this.buildingId))
                : MathUtil.ceilInt(LevelManager.getXpBonus()
                * BuildingTable.getMagicLevel3(this.category, this.buildingId));
    }

    /** Item of the character-level table (37, column 3) whose stock the level row shows. */
    public int getRewardItemId(int level)
    {
        return GameBalance.getValue(37, 3, level);
    }

    /**
     * The argument is replaced by the current level. Level 0 costs the first upgrade column, level
     * 1 the second, and level 2 or above costs 0.
     */
    public int getUpgradeCost(int level)
    {
        level = TimeUtil.getLevel(this.levelIndex);
        return level == 0 ? BuildingTable.getUpgradeCost1(this.category, this.buildingId)
                : level == 1 ? BuildingTable.getUpgradeCost2(this.category, this.buildingId) : 0;
    }

    /**
     * Limit set through setTimeLimit, where a negative value becomes 0; persisted.
     */
    int maxTimer = 2500;

    /**
     * Build time from the table. handleTap offers it as the seconds to speed up while the building
     * counts down.
     */
    public int getAccountingValue() {
        return BuildingTable.getBuildTime(this.category, this.buildingId);
    }

    /**
     * Returns seconds, never below 1. Building 28 is not scaled; all others are multiplied by the
     * cost multiplier. A category-0 building other than 28 with a table value of 0 or less uses 1
     * before scaling. Example: 60 at 0.5 gives 30, and 1 at 0.5 gives 0, which is raised to 1.
     */
    public int getProductionTime()
    {
        float costMult = this.buildingId == 28 ? 1.0F : LevelManager.getCostMultiplier();
        int value = BuildingTable.getProductionTime(this.category, this.buildingId);
        int time = (int)(costMult * ((this.category == 0) && (this.buildingId != 28) && (value <= 0) ? 1 : value));
        return time <= 0 ? 1 : time;
    }

    /**
     * Reads the upgrade-time column. handleTap offers it as the seconds to speed up while in
     * ActorStateProducing.
     */
    public int getCoinValue()
    {
        return BuildingTable.getUpgradeTime(this.category, this.buildingId);
    }

    /**
     * worldToTile writes its result into map.viewX/viewY, so the value must be read straight after
     * the call; another conversion in between would overwrite it. getTileRow works the same way.
     */
    public int getTileColumn() {
        this.map.worldToTile(getX(), getY());
        return this.map.viewX;
    }

    public int getTileRow()
    {
        this.map.worldToTile(getX(), getY());
        return this.map.viewY;
    }

    /**
     * Whole seconds since startTime, with the milliseconds truncated.
     */
    public long getElapsedSeconds() {
        return TimeUtil.elapsedSince(this.startTime) / 1000L;
    }

    public int getCoinAmount() {
        return getBuildCost(TimeUtil.getLevel(this.levelIndex));
    }

    public int getXpAmount() {
        return getProduction(TimeUtil.getLevel(this.levelIndex));
    }

    /**
     * The current level's XP without the multiplier, rounded up, whereas getXpAmount applies the
     * multiplier.
     */
    public int getStorageCapacity()
    {
        int storeLevel = TimeUtil.getLevel(this.levelIndex);
        return storeLevel == 0 ? MathUtil.ceilInt(BuildingTable.getXpLevel1(this.category, this.buildingId))
                : storeLevel == 1 ? MathUtil.ceilInt(BuildingTable
                .getXpLevel2(this.category, this.buildingId))
                : MathUtil.ceilInt(BuildingTable.getXpLevel3(this.category, this.buildingId));
    }

    /**
     * Extra XP from the multiplier, with its excess over 1 rounded to a whole percent first.
     * Example: 1.257 becomes 25.7, then 26, then 0.26; with a base of 50 that gives round(13.0) =
     * 13.
     */
    public int getRandomXp()
    {
        int randLevel = TimeUtil.getLevel(this.levelIndex);
        double randRatio = (LevelManager.getXpMultiplier() - 1.0D) * 100.0D;
        randRatio = MathUtil.roundInt(randRatio) / 100.0D;
        return randLevel == 0 ? MathUtil.roundInt(BuildingTable.getXpLevel1(this.category, this.buildingId) * randRatio)
                : randLevel == 1 ? MathUtil.roundInt(BuildingTable.getXpLevel2(this.category, this.buildingId) * randRatio)
                : MathUtil.roundInt(BuildingTable.getXpLevel3(this.category, this.buildingId) * randRatio);
    }

    public int getMagicAmount()
    {
        return getRewardAmount(TimeUtil.getLevel(this.levelIndex));
    }

    /**
     * The current level's magic without the bonus, rounded up.
     */
    public int getProductionCap() {
        int capLevel = TimeUtil.getLevel(this.levelIndex);
        return capLevel == 0 ? MathUtil.ceilInt(BuildingTable.getMagicLevel1(this.category, this.buildingId))
                : capLevel == 1 ? MathUtil.ceilInt(BuildingTable
                .getMagicLevel2(this.category, this.buildingId))
                : MathUtil.ceilInt(BuildingTable.getMagicLevel3(this.category, this.buildingId));
    }

    /**
     * Same percent rounding as getRandomXp, applied to the XP bonus and the magic columns.
     */
    public int getRandomCap()
    {
        int capLevel = TimeUtil.getLevel(this.levelIndex);
        double randRatio = (LevelManager.getXpBonus() - 1.0D) * 100.0D;
        randRatio = MathUtil.roundInt(randRatio) / 100.0D;
        return capLevel == 0 ? MathUtil.roundInt(BuildingTable.getMagicLevel1(this.category, this.buildingId) * randRatio)
                : capLevel == 1 ? MathUtil.roundInt(BuildingTable.getMagicLevel2(this.category, this.buildingId) * randRatio)
                : MathUtil.roundInt(BuildingTable.getMagicLevel3(this.category, this.buildingId) * randRatio);
    }

    /**
     * Horizontal middle of the isometric box. Example: 2x3 tiles at x 100 give 100 + (128 + 192) /
     * 2 = 260.
     */
    public int getCenterX()
    {
        int width = (getWidthTiles() << 6) + (getHeightTiles() << 6);
        int x = getX();
        return width / 2 + x;
    }

    /**
     * Vertical middle of the isometric box. Example: 2x3 tiles at y 200 give top 200 - 64 = 136,
     * plus (64 + 96) / 2, which is 216.
     */
    public int getCenterY()
    {
        int rise = getWidthTiles() << 5;
        int top = getY() - rise;
        return (rise + (getHeightTiles() << 5)) / 2 + top;
    }

    public int getWidthTiles()
    {
        return BuildingTable.getWidth(this.category, this.buildingId);
    }

    public int getHeightTiles()
    {
        return BuildingTable.getHeight(this.category, this.buildingId);
    }

    /**
     * Only category 0 with ids 0, 9, 11, 23 or 29 is visitable; these are the same five ids that
     * getSocialType maps.
     */
    public boolean isVisitableBuilding()
    {
        if (this.category == 0) {
            return (this.buildingId == 0) || (this.buildingId == 9) || (this.buildingId == 11) || (this.buildingId == 23) || (this.buildingId == 29);
        }

        return false;
    }

    public boolean isSpecialBuilding()
    {
        return isSpecialSlot(this.category, this.buildingId);
    }

    public boolean isCityHall()
    {
        return (this.category == 0) && (this.buildingId == 28);
    }

    /**
     * Highest social unit type for each visitable building; hasAllUnits checks this type and the
     * three below it. Any other building returns -1.
     */
    public int getSocialType()
    {
        if (this.category == 0) {
            switch (this.buildingId) {
                case 0:
                    return 30;
                case 9:
                    return 80;
                case 11:
                    return 88;
                case 23:
                    return 92;
                case 29:
                    return 84;
            }
        }

        return -1;
    }

    /**
     * Raises the payout in updateBaseState and makes enableCollectBubble use bubble 6.
     * endSocialBoost clears it, and updateBaseState always calls that at its end.
     */
    boolean isSocialActive = false;

    /**
     * Makes the building touchable again, recomputes boostValue and enters the shared IdleState,
     * creating it on first use.
     */
    public void startVisit() {
        setTouchable(true);

        refreshBoostValue();
        if (IdleState.instance == null) {
            IdleState.instance = new IdleState();
        }
        setState(IdleState.instance);
    }

    /**
     * False while hidden, static, or while both pointers are pressed or both are held. In
     * IdleState with bShowRange set it stays true without further checks. Otherwise any pending
     * action makes it false, as do the produced, revealed, counting-down, reset, producing, fog,
     * upgrade, storing, building and obstacle states. So do bShowRange on a category other than 1,
     * a visitable building and a category-3 building.
     */
    public boolean isClickable(boolean bShowRange)
    {
        boolean bActive = true;

        if ((isVisible()) && (!hasFlag()) && ((!GLLib.isPointerPressed(0)) || (!GLLib.isPointerPressed(1))) && ((!GLLib.isPointerHeld(0)) || (!GLLib.isPointerHeld(1))))
        {
            if ((!(getState() instanceof IdleState)) || (!bShowRange)) {
                if (hasPendingActions()) {
                    bActive = false;
                } else if ((getState() instanceof QueueWaitState)) {
                    bActive = false;
                } else if ((getState() instanceof FogRevealState)) {
                    bActive = false;
                } else if ((getState() instanceof CountdownState2)) {
                    bActive = false;
                } else if ((getState() instanceof ResetState)) {
                    bActive = false;
                } else if ((getState() instanceof ActorStateProducing)) {
                    bActive = false;
                } else if ((getState() instanceof FogRubState)) {
                    bActive = false;
                } else if ((!(getState() instanceof UpgradeState)) && (!(getState() instanceof BuildingStateStoring)) && (!(getState() instanceof BuildingState)))
                {
                    if ((getState() instanceof TimedProductionState)) {
                        bActive = false;
                    } else if ((bShowRange) && (this.category != 1)) {
                        bActive = false;
                    } else if (isVisitableBuilding()) {
                        bActive = false;
                    } else if (isCategoryThree()) {
                        bActive = false;
                    } else if ((isCityHall()) && (LevelManager.isBoosted())) {
                    }
                } else {
                    bActive = false;
                }
            }
        }
        else
        {
            bActive = false;
        }

        return bActive;
    }

    private void endSocialBoost() {
        Log2.logTagged("SOCIAL-BOOST", "Ending social boost");
        this.isSocialActive = false;
    }

    /**
     * Returns true only when the caller should open the building menu: after a visit touch, or
     * when a plain tap reaches the final branch. Each tap does at most one thing, in priority
     * order: visit, pending action, collecting produce, then state-specific handling. The
     * state-specific part is blocked while the profile is busy or locked.
     */
    public boolean handleTap(boolean bShowRange)
    {
        boolean bOpenMenu = false;

        Log2.log("BUILDING TAPPED WITH ID: " + this.buildingId + " and CATEGORY: " + this.category);

        // With bShowRange set, a board attached to this pickable building is detached before
        // anything else.
        if ((this.map.board.target == this) && (isPickable()) && (bShowRange))
        {
            this.map.board.detach();
        }
        if ((isVisible()) && (!hasFlag()) && (!CityManager.isPaused())) {
            if (((getState() instanceof IdleState)) && (bShowRange))
            {
                handleVisitTouch();
                bOpenMenu = true;
            }
            else if (hasPendingActions()) {
                // Takes the oldest pending action. Type 1 collects an occupant. Type 2 removes a
                // finished item, ends the first bonus pedestrian's attack and drops the bonus. Any
                // other type collects the reward whose index is in the entry.
                int[] pendingAction = null;
                try {
                    pendingAction = (int[]) this.pendingActions.firstElement();
                    this.pendingActions.removeElementAt(0);
                }
                catch (Exception localException) {}

                if (pendingAction[0] == 1) {
                    collectOccupant(pendingAction[1]);
                } else if (pendingAction[0] == 2) {
                    pendingRemove(2, 0);
                    if (!hasPendingActions())
                    {
                        if ((getState() instanceof QueueWaitState))
                            enableCollectBubble();
                        else {
                            if (!this.isSocialActive)
                                this.hasTouchFlag = false;
                        }
                    }
                    Pedestrian ped = Bonuses.getFirstPedestrian();
                    if (ped != null) {
                        UnitBrain brain = (UnitBrain)ped.brain;
                        if (brain != null) {
                            brain.endAttack();
                        }
                    }
                    Bonuses.removeItem(this.buildingId);
                } else {
                    collectRewardAt(pendingAction[1]);
                }
            }
            else if ((getState() instanceof QueueWaitState)) {
                if ((this.map.board.target == this) && (isPickable())) {
                    this.map.board.detach();
                }
                collectProduced();
            }
            else if ((!PlayerProfile.getProfile().isBusy) && (!PlayerProfile.getProfile().isLocked)) {
                if ((getState() instanceof FogRevealState))
                {
                    // The first tap after the reveal claims the building. It marks it occupied,
                    // resets the tint, rewinds the footprint animation and pays the coin amount;
                    // the very first category-0 building 2 only sets firstBuildingDone instead.
                    if (!this.isOccupied)
                    {
                        getState();
                        this.isOccupied = true;
                        this.actionMode = 2;
                        this.hasTouchFlag = false;
                        this.tintColor = 16777215;
                        this.tintAlpha = 0;
                        if (this.footprintSprite != null) this.footprintSprite.setTime(0.0F);
                        MapNode t = this.map.grid.findWalkableTile(getTileColumn() + getWidthTiles() / 2 + 1, getTileRow() + getHeightTiles() / 2 - 1);
                        if ((this.category == 0) && (this.buildingId == 2) && (!PlayerProfile.firstBuildingDone))
                        {
                            PlayerProfile.firstBuildingDone = true;
                        }
                        else
                        {
                            Collectable.spawn(-5, getCoinAmount(), this.map.nextId, this.map, t, 0, true);
                        }
                        if (this.progressEffect != null)
                        {
                            this.progressEffect.destroy();
                            this.progressEffect = null;
                        }

                        // These analytics steps fire only when none of the five listed layers is
                        // up and the city overlay is open; addPendingAction applies the same test.
                        if ((!ScreenManager.isLayerActive(113)) && (!ScreenManager.isLayerActive(153)) && (!ScreenManager.isLayerActive(138)) && (!ScreenManager.isLayerActive(137)) && (!ScreenManager.isLayerActive(117)))
                        {
                            com.solsatra.android.GAND.balance.CityManager.getCurrentCity(); if (CityManager.isOverlayOpen()) {
                                Analytics.logStep(41);
                                Analytics.logStep(44);
                                Analytics.logStep(90);
                            }
                        }
                    }
                }
                else if ((getState() instanceof CountdownState2)) {
                    openProgressMenu(false, (long)getAccountingValue());
                }
                else if ((getState() instanceof ResetState)) {
                    // A reset building moves into the shared BuildingState, which is created on
                    // first use.
                    if (BuildingState.instance == null) {
                        BuildingState.instance = new BuildingState();
                    }
                    setState(BuildingState.instance);
                }
                else if ((getState() instanceof ActorStateProducing)) {
                    openProgressMenu(false, (long)getCoinValue());
                }
                else if ((getState() instanceof FogRubState)) {
                    // Lair handling is skipped while visiting. A ready lair locks the camera when
                    // active, or selects itself on a ranged tap. A lair that is not ready shows
                    // the age info layer for accessLevel 2 to 5 (ages 0 to 3), or a titled message
                    // for any other level.
                    if (!TycoonGameState.isVisiting()) {
                        if (this.isLairReady)
                        {
                            if (this.isActive) {
                                Camera.setLocked(true);
                            }
                            else if ((bShowRange) && (!this.isHighlighted) && (!this.isActive)) {
                                setSelected(true);
                            }
                        }
                        else if (bShowRange) {
                            int action;
                            switch (this.accessLevel) {
                                case 2:
                                    action = 0;
                                    break;
                                case 3:
                                    action = 1;
                                    break;
                                case 4:
                                    action = 2;
                                    break;
                                case 5:
                                    action = 3;
                                    break;
                                default:
                                    action = -1;
                                    break;
                            }

                            if (action == -1) {
                                ScreenManager.showTitledMessage(StringTable.getString(32912) + "\n" + StringTable.getString(32921), StringTable.getString(32911));
                            }
                            else {
                                AgeInfoLayer layer = AgeInfoLayer.getInstance();
                                layer.age = action;
                                layer.activateLayer(true);
                            }
                        }
                    }
                }
                else if ((!(getState() instanceof UpgradeState)) && (!(getState() instanceof BuildingStateStoring)) && (!(getState() instanceof BuildingState))) {
                    // Tapping an obstacle being removed toggles the countdown offer. This
                    // building's offer is hidden, another building's offer is replaced, and with
                    // no offer up a new one opens. An offer marked showOnResume is never touched
                    // here.
                    if ((getState() instanceof TimedProductionState)) {
                        if (this.isRemoving) {
                            Log2.log("clicked removing");
                            if (CountdownMenu.getCountdownMenu().active) {
                                if (CountdownMenu.getCountdownMenu().offer == this) {
                                    if (!CountdownMenu.getCountdownMenu().showOnResume) {
                                        CountdownMenu.getCountdownMenu().clearOffer();
                                    }
                                }
                                else if (!CountdownMenu.getCountdownMenu().showOnResume) {
                                    CountdownMenu.getCountdownMenu().clearOffer();
                                    CountdownMenu.getCountdownMenu().showOffer(this, TimedProductionState.timeoutOffset, false);
                                }
                            }
                            else
                            {
                                CountdownMenu.getCountdownMenu().showOffer(this, TimedProductionState.timeoutOffset, false);
                            }
                        }
                        Log2.logTagged("Redios!", "CLICKED OBSTACLE!");
                        setSelected(true);
                    }
                    else if ((bShowRange) && (this.category != 1)) {
                        setSelected(true);
                    }
                    else if ((!Bonuses.hasPending()) || (Bonuses.getPendingId() != this.buildingId)) {
                        // A plain tap opens the menu unless Bonuses has a pending entry for this
                        // building's id.
                        bOpenMenu = true;
                    }
                }
            }
        }
        else
        {
            Log2.log("CityBuilding: CLICKING A BUILDING BUT NOT ACCESSIBLE");
        }

        return bOpenMenu;
    }

    /**
     * If the speed-up screen is up for another building and not starting immediately, its offer is
     * replaced; if it is up for this building, nothing changes. Otherwise a new offer opens.
     * Building 0, before its visit unlock, uses its own offset and pans the camera to itself.
     * seconds is converted to milliseconds.
     */
    public void openProgressMenu(boolean fromHud, long seconds)
    {
        Log2.log("clicked in progress");
        if (SpeedUpScreen.getInstance().active) {
            if ((SpeedUpScreen.getInstance().queueItem != this) && (!SpeedUpScreen.getInstance().startImmediately)) {
                SpeedUpScreen.getInstance().clearOffer();
                SpeedUpScreen.getInstance().showOffer(this, CountdownState2.timeoutOffset, fromHud, 1000L * seconds);
            }
        } else {
            int offset = CountdownState2.timeoutOffset;
            if ((this.buildingId == 0) && (!this.isVisitUnlocked)) {
                offset = -Log2.unmask(400);
                moveCameraTo(1000, -1, 2);
            }
            SpeedUpScreen.getInstance().showOffer(this, offset, fromHud, 1000L * seconds);
        }
    }

    /**
     * Draws the timer bar (layer 38) over the building: value of total as the bar percent, the
     * label text (null hides it), offsetY as the height above the building. Only language 17
     * flashes the bar.
     */
    public void drawTimerBar(int value, int total, int offsetY, String text)
    {
        MessageScreen bar = MessageScreen.create();
        // The percent uses integer division: 30 of 120 gives 25. A total of 0 or less shows 0
        // instead of dividing.
        bar.setMessage(total > 0 ? value * 100 / total : 0, 0.0F, StringTable.getLanguage() == 17, text);
        Log2.drawAt(bar, com.solsatra.android.GAND.balance.CityManager.getCityState(), getCenterX(), getY(), offsetY);
    }

    /**
     * localRect starts as the current frame's rect. It grows to cover the base icon and, for
     * category 2, the fog bounding box.
     */
    public void computeRects()
    {
        if (this.sprite == null) {
            Log2.loadDefaults();
        }

        this.localRect = new int[4];
        Log2.getFrameRect(this.localRect, this.sprite.getSheet(), this.sprite.getSequence(), 0, 0);

        int baseFrame = getBaseFrame();
        if (baseFrame >= 0) {
            this.spareRect = new int[4];

            SpriteBank.getSprite(4, 3).getFrameBounds(this.spareRect, baseFrame, 0.0F, 0.0F, 100.0F, 100.0F, 0.0F, false);

            Log2.unionRectsInPlace(this.localRect, this.spareRect);
        }
        if (this.category == 2) {
            int[] rect = new int[4];
            FogRubState.computeBoundingBox(this, rect);

            Log2.unionRectsInPlace(this.localRect, rect);
        }
    }

    /**
     * A negative index skips removing an entry and marking the id, but still tracks the event and
     * plays effect 7 on the clamped centre tile. If actions remain, the bubble switches to 13. If
     * none remain, it becomes the collect bubble when produce is waiting, or is hidden otherwise.
     */
    public void collectRewardAt(int index)
    {
        if (index >= 0) {
            pendingRemove(0, index);
        }
        CatalogHolder.instance.trackEvent(104, this.buildingId, index, 0, 0);

        int cx = getTileColumn() + getWidthTiles() / 2;
        int cy = getTileRow() + getHeightTiles() / 2;

        int col = this.map.grid.clampX(cx);
        int row = this.map.grid.clampY(cy);
        MapNode t = this.map.grid.getTile(col, row);
        MapObject.createAtCell(7, 1, this.map, t, true);
        if (!hasPendingActions()) {
            if ((getState() instanceof QueueWaitState)) {
                enableCollectBubble();
            } else {
                this.hasTouchFlag = false;
            }
        } else {
            this.pendingAction = 13;
            queueAction(this.pendingAction, -this.boostValue);
        }
        if (index >= 0) {
            ScreenManager2.getInstance().setId(index, true);
            ScreenManager2.getInstance().onOwnerChanged(this);
        }
    }

    /**
     * A spawned occupant of that type must exist, because dismiss is called on the result without
     * a null check. The bubble rules are the same as in collectRewardAt when nothing is left.
     */
    public void collectOccupant(int index) {
        Pedestrian occ = findOccupant(index);

        pendingRemove(1, index);
        CatalogHolder.instance.trackEvent(104, this.buildingId, -1, 0, 0);

        MapNode t = this.map.grid.getTile(getTileColumn() + getWidthTiles() / 2, getTileRow() + getHeightTiles() / 2);
        MapObject.createAtCell(7, 1, this.map, t, true);

        occ.dismiss();
        if (!hasPendingActions()) {
            if ((getState() instanceof QueueWaitState)) {
                enableCollectBubble();
            } else {
                this.hasTouchFlag = false;
            }
        }
    }

    /**
     * Under a social boost the bubble is type 6 and the boost ends here; otherwise the bubble is
     * type 3.
     */
    public void enableCollectBubble()
    {
        Log2.logTagged("SOCIAL-BOOST", "Enable collect bubble, social boosted " + this.isSocialActive);
        if (this.isSocialActive) {
            queueAction(6, -this.boostValue);
            endSocialBoost();
        } else {
            queueAction(3, -this.boostValue);
        }
    }

    /**
     * The root building returns CityManager.firstX. Any other building converts its position, as
     * getTileColumn does; getTileY does the same with secondY.
     */
    public int getTileX()
    {
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        int x;
        if (this == CityManager.getRootBuilding()) {
            x = CityManager.firstX;
        } else {
            this.map.worldToTile(getX(), getY());
            x = this.map.viewX;
        }
        return x;
    }

    public int getTileY()
    {
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        int y;
        if (this == CityManager.getRootBuilding()) {
            y = CityManager.secondY;
        } else {
            this.map.worldToTile(getX(), getY());
            y = this.map.viewY;
        }
        return y;
    }

    public int getTileCenterX()
    {
        return getTileX() + getWidthTiles() / 2;
    }

    public int getTileCenterY()
    {
        return getTileY() + getHeightTiles() / 2;
    }

    public int getTileMaxX()
    {
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        return this == CityManager.getRootBuilding() ? CityManager.secondX : getTileX() + getWidthTiles() - 1;
    }

    public int getTileMaxY() {
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        return this == CityManager.getRootBuilding() ? CityManager.firstY : getTileY() + getHeightTiles() - 1;
    }

    /**
     * Pads the footprint by BuildingTable.getUnlock for category 0 and this id, whatever the
     * building's own category; the other three padded getters do the same.
     */
    public int getPaddedMinX() {
        return getTileX() - BuildingTable.getUnlock(0, this.buildingId);
    }

    public int getPaddedMinY() {
        return getTileY() - BuildingTable.getUnlock(0, this.buildingId);
    }

    public int getPaddedMaxX() {
        return getTileMaxX() + BuildingTable.getUnlock(0, this.buildingId);
    }

    public int getPaddedMaxY() {
        return getTileMaxY() + BuildingTable.getUnlock(0, this.buildingId);
    }

    /**
     * Scans the tiles touching each edge of the footprint, corners excluded, and returns true on
     * the first available one. Example: a footprint covering (5,5)-(6,6) checks (5..6,4),
     * (5..6,7), (4,5..6) and (7,5..6).
     */
    public boolean isNextToRoad()
    {
        CityManager dst = this.map;
        int left = getTileX();
        int top = getTileY();
        int right = getTileMaxX();
        int bottom = getTileMaxY();

        for (int cx = left; cx <= right; cx++) {
            MapNode n = dst.grid.getTile(cx, top - 1);
            if ((n != null) && (n.isAvailable())) {
                return true;
            }
            n = dst.grid.getTile(cx, bottom + 1);
            if ((n != null) && (n.isAvailable())) {
                return true;
            }
        }
        for (int cy = top; cy <= bottom; cy++) {
            MapNode n = dst.grid.getTile(left - 1, cy);
            if ((n != null) && (n.isAvailable())) {
                return true;
            }
            n = dst.grid.getTile(right + 1, cy);
            if ((n != null) && (n.isAvailable())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only type 5 does anything here: the current frame rect, moved to the building position, sets
     * ThunderEffect's volume relative to the camera.
     */
    public void updateHitArea()
    {
        if (this.type == 5) {
            this.sprite.getSheet().fillFrameRect(Log2.tempRect, 0, this.sprite.getFrame(), 0, 0);

            Log2.tempRect[0] += getX();
            Log2.tempRect[1] += getY();
            ThunderEffect.getInstance().updateVolumeFromCamera(Log2.tempRect[0], Log2.tempRect[1], Log2.tempRect[2], Log2.tempRect[3]);
        }
    }

    /**
     * Starts or clears the highlight, with the tween lasting bubbleDuration (600).
     */
    public void showBubble(boolean add) {
        setHighlighted(add, this.bubbleDuration);
    }

    /**
     * Turning it on restarts the colour tween from -1 (0xFFFFFFFF) to 0x01FFFFFF, so only the top
     * byte changes. Turning it off only clears the flag and leaves the colour where it is.
     */
    public void setHighlighted(boolean set, int time)
    {
        this.isHighlighted = set;
        if (set) {
            this.highlightColor.color = -1;
            AnimationTrack dst = new AnimationTrack(0);
            dst.color = 33554431;
            Tweener.tween(this.highlightColor, dst, 0, time, 0.0F);

            if (this.type == 5)
                ThunderEffect.getInstance().setActive(false);
        }
    }

    /**
     * Allocates five offsets and places each on a random footprint tile.
     */
    private void initBubbles() {
        this.bubbleOffsets = new Vec2[5];
        for (int i = 0; i < 5; i++) {
            this.bubbleOffsets[i] = new Vec2(0.0F, 0.0F);
            setPositionFromTile(this.bubbleOffsets[i]);
        }
    }

    public boolean isHighlighted = false;
    public boolean isActive = false;
    int activeTimer = 0;
    int timerTarget = 0;
    public boolean isRemoving = false;
    public boolean isUnlocked = true;
    public boolean isVisitUnlocked = false;

    /**
     * Starting a removal records the current time in startTime; stopping it keeps the old
     * timestamp.
     */
    public void setRemoving(boolean set) {
        this.isRemoving = set;
        if (set) {
            this.startTime = TimeUtil.nowPlus(0L);
        }
    }

    /**
     * Activating resets activeTimer, sets the colour straight to the tween's end value, targets
     * 800 and spawns effect 25 at the centre. Deactivating only clears the flag and the timer.
     */
    public void setActive(boolean set) {
        this.isActive = set;
        this.activeTimer = 0;
        if (set) {
            this.highlightColor.color = 33554431;
            this.timerTarget = 800;

            MapObject.create(25, 1, this.map, getCenterX(), getCenterY(), true);
        }
    }

    public boolean isFlashing = false;
    int accumulatedValue;

    /**
     * Turning it off leaves boostStartTime unchanged; turning it on also hides the bubble.
     */
    public void setSocialBoosted(boolean set) {
        this.isSocialBoosted = set;
        if (this.isSocialBoosted) {
            this.boostStartTime = GLLib.getCurrentTime();

            this.hasTouchFlag = false;
        }
    }

    /**
     * Advances the main sprite, the sprite layers and the extra sprites, moves the bubbles, ticks
     * ThunderEffect for type 5, and expires the social boost.
     */
    @Override
    public void updateState()
    {
        super.updateState();
        if (this.sprite != null) {
            this.sprite.advance(FrameTimer.getDelta());
            // When the one-shot sequence 1 ends, an event is tracked and sequence 2 loops from
            // then on.
            if ((this.sprite.isDone()) && (this.sprite.getSequence() == 1)) {
                CatalogHolder.instance.trackEvent(106, 1, 1, 0, 0);
                this.sprite.play(2, -1);
            }
        }
        if (this.spriteLayers != null) {
            for (int i = 0; i < this.spriteLayers.length; i++) {
                if (this.spriteLayers[i] != null) {
                    this.spriteLayers[i].advance(FrameTimer.getDelta());
                }
            }
        }
        if (this.extraSprites != null) {
            for (int i = 0; i < this.extraSprites.length; i++) {
                if (this.extraSprites[i] != null) {
                    this.extraSprites[i].advance(FrameTimer.getDelta());
                }
            }
        }
        if ((this.bubbleOffsets != null) && (this.hasBubbles)) {
            for (int i = 0; i < 5; i++) {
                if (particleVisible[i]) {
                    setPositionFromTile(this.bubbleOffsets[i]);
                } else {
                    // Bubbles that were not restarted rise 60 units per second, in integer math: a
                    // 33 ms frame gives 1980 / 1000 = 1.
                    this.bubbleOffsets[i].y -= (float)(FrameTimer.getDelta() * 60 / 1000);
                }
            }
        }
        if (this.type == 5) {
            ThunderEffect.getInstance().update();
        }
        // The social boost expires one day after it was granted.
        if ((this.isSocialBoosted) && (OnlineUtils.hasElapsed(this.boostStartTime, 86400000L))) {
            this.isSocialBoosted = false;
        }
    }

    /**
     * Makes up to 11 tries. Each picks a random side of the padded box and a random point along
     * it, clamps it into the grid, and swaps an unusable tile for the cell nearest startTile. The
     * tile is accepted only if it is not adjacent to startTile. A null startTile always yields
     * null, because acceptance needs it.
     */
    public final MapNode findRandomTile(MapNode startTile) {
        MapNode neighbor;

        for (int attempt = 0; attempt <= 10; attempt++) {
            int side = Log2.randomBetween(0, 3);
            int cx;
            int cy;
            switch (side) {
                case 0:
                    cx = Log2.randomBetween(getMinX(), getMaxX());
                    cy = getMinY();
                    break;
                case 1:
                    cx = getMinX();
                    cy = Log2.randomBetween(getMinY(), getMaxY());
                    break;
                case 2:
                    cx = Log2.randomBetween(getMinX(), getMaxX());
                    cy = getMaxY();
                    break;
                case 3:
                    cx = getMaxX();
                    cy = Log2.randomBetween(getMinY(), getMaxY());
                    break;
                default:
                    cx = -1;
                    cy = -1;
            }

            if (cx < 0) {
                cx = 0;
            } else if (cx > com.solsatra.android.GAND.balance.CityManager.getCurrentCity().grid.width - 1) {
                cx = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().grid.width - 1;
            }
            if (cy < 0) {
                cy = 0;
            } else if (cy > com.solsatra.android.GAND.balance.CityManager.getCurrentCity().grid.height - 1) {
                cy = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().grid.height - 1;
            }
            neighbor = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().grid.getTile(cx, cy);

            if ((startTile != null) && ((neighbor == null) || (!neighbor.isAvailable())))
            {
                neighbor = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().grid.findNearestCellAny(startTile.x, startTile.y);
            }

            if ((startTile != null) && (neighbor != null) && (!startTile.isAdjacentTo(neighbor))) {
                return neighbor;
            }
        }

        return null;
    }

    /**
     * allocateLayers must already have made room for index. The new layer's offsets start at 0.
     */
    public void setSpriteLayer(int index, int id, int setId, int animId, int tile, int zOrder) {
        this.spriteLayers[index] = new AnimationPlayer(SpriteBank.getSprite(id, setId), 0, 0);
        this.spriteLayers[index].setOverlay(animId);
        this.spriteLayers[index].play(tile, -1);

        this.layerIds[index] = zOrder;
        this.layerOffsetX[index] = 0;
        this.layerOffsetY[index] = 0;
    }

    /**
     * A base the same size as the footprint is drawn at the building position; any other base is
     * centred on the footprint box.
     */
    public void renderBase(Camera ctx)
    {
        if (getBaseFrame() >= 0) {
            int baseWidth = getBaseDimX();
            int baseHeight = getBaseDimY();
            int widthTiles = getWidthTiles();
            int heightTiles = getHeightTiles();

            if ((baseWidth == widthTiles) && (baseHeight == heightTiles))
            {
                drawIcon(ctx, 0, 0);
            }
            else
            {
                int[] box = new int[4];
                fillRect(box);

                int cx = box[0] + box[2] / 2;
                int top = box[1];
                int cy = box[3] / 2 + top;
                // offsetX centres the base's width (w+h)*64 on the box. offsetY centres its height
                // (w+h)*32 and then adds w*32. Example: a 3x3 footprint at (0,0) gives a box
                // centre of (192, 0), and a 2x2 base lands at (64, 0).
                int offsetX = cx - (baseWidth * 64 + baseHeight * 64) / 2;
                int offsetY = baseWidth * 32 + (cy - (baseHeight * 32 - baseWidth * -32) / 2);

                drawIcon(ctx, offsetX - getX(), offsetY - getY());
            }
        }
    }

    /**
     * From level 1 on, draws three icons (frame 14 at level 1, 15 above) at the base's left,
     * bottom and right corners. The left and right icons are inset by 48 and the bottom one is
     * raised by 24.
     */
    public void renderStorage(Camera ctx)
    {
        if (getBaseFrame() >= 0) {
            int level = TimeUtil.getLevel(this.levelIndex);
            if (level > 0) {
                int baseWidth = getBaseDimX();
                int baseHeight = getBaseDimY();
                int widthTiles = getWidthTiles();
                int heightTiles = getHeightTiles();
                int[] box = new int[4];
                fillRect(box);
                int cx = box[0] + box[2] / 2;
                int top = box[1];
                int cy = box[3] / 2 + top;
                int leftX = cx - (baseWidth * 64 + baseHeight * 64) / 2;
                int leftY = cy - (baseHeight * 32 - baseWidth * -32) / 2 + baseWidth * 32;
                int midX = leftX + (heightTiles << 6);
                int midY = leftY + (heightTiles << 5);
                int rightX = midX + (widthTiles << 6);
                int rightY = midY - (widthTiles << 5);
                int frame;
                if (level == 1) {
                    frame = 14;
                } else {
                    frame = 15;
                }
                Image icons = SpriteBank.getSprite(4, 3);
                // The shared icon sheet takes the building's palette only for these three draws
                // and gets its own palette back afterwards, so other users of sprite 4/3 keep
                // theirs.
                int palette = icons.getPalette();
                if (palette != getPalette()) {
                    icons.setPalette(getPalette());
                }
                Log2.drawImageOnCamera(ctx, icons, frame, leftX + 48, leftY, 0);
                Log2.drawImageOnCamera(ctx, icons, frame, midX, midY - 24, 0);
                Log2.drawImageOnCamera(ctx, icons, frame, rightX - 48, rightY, 0);
                if (palette != getPalette()) {
                    icons.setPalette(palette);
                }
            }
        }
    }

    /**
     * Removing an occupant also clears its pair's id in ScreenManager2 and notifies ScreenManager2
     * so the panel can refresh.
     */
    public void removeOccupant(Pedestrian ped)
    {
        this.occupants.removeElement(ped);
        BuildingData pair = CatalogHolder.instance.findPair(ped.characterType);
        if (pair != null) {
            ScreenManager2.getInstance().setId(pair.id, false);
        }
        ScreenManager2.getInstance().onOwnerChanged(this);
    }

    /**
     * Frame 1 marks a placement that canPlace rejects. The start tile is map.viewX/viewY as left
     * by the latest worldToTile on this map, widened by getRange on every side. Only the outer
     * ring is drawn, unless the building has no base, in which case every tile is drawn.
     * FogRubState lifts the tiles a further 32 pixels.
     */
    public void renderFootprint(Camera ctx)
    {
        int frame = 0;
        if (!this.map.canPlace(this)) {
            frame = 1;
        }
        int dx = 0 - ctx.worldToScreenX(0);
        int dy = 0 - ctx.worldToScreenY(0) - 32;
        if ((getState() instanceof FogRubState)) {
            dy -= 32;
        }
        Image tileSprite = SpriteBank.getSprite(0, 6);
        CityGrid grid = this.map.grid;
        int range = getRange();
        int startX = this.map.viewX - range;
        int startY = this.map.viewY - range;
        int width = getWidthTiles() + (range << 1);
        int height = getHeightTiles() + (range << 1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((y == 0) || (y == height - 1) || (x == 0) || (x == width - 1) || (getBaseFrame() < 0)) {
                    MapNode t = grid.getTile(startX + x, startY + y);
                    if (t != null) {
                        Log2.drawFrameScaled(tileSprite, frame, t.pixelX + dx, t.pixelY + dy, 100.0F, 100.0F, 0.0F);
                    }
                }
            }
        }
    }

    public boolean hasOccupant(Pedestrian ped)
    {
        return this.occupants.contains(ped);
    }

    /**
     * Stores level encoded with TimeUtil.encodeLevel; readers decode it with TimeUtil.getLevel.
     */
    public void setLevel(int level)
    {
        this.levelIndex = TimeUtil.encodeLevel(level);
    }

    /**
     * Skipped entirely while the map is in its special state. Otherwise the bubble is drawn above
     * the building through ModeScreen in bubbleType mode, except collect bubble 3 while visiting.
     */
    @Override
    public void removeState()
    {
        if (!this.map.isInSpecialState()) {
            super.removeState();

            if ((this.hasTouchFlag) && ((this.bubbleType != 3) || (!TycoonGameState.isVisiting()))) {
                int mode = this.bubbleType;
                Camera ctx = com.solsatra.android.GAND.balance.CityManager.getCityState();
                ModeScreen hud = ModeScreen.getInstance();
                hud.setMode(mode, 0);
                float cy = getY();

                Log2.drawModeAt(hud, ctx, getCenterX(), cy, 0.0F);
            }
        }
    }

    public void setTimeLimit(int limit)
    {
        if (limit < 0)
            this.maxTimer = 0;
        else
            this.maxTimer = limit;
    }

    /**
     * Levels stop at 2. Both inventory filters are cleared before buying. On success the building
     * is upgraded at once through collectProduction, and the city hall also closes the
     * ScreenManager2 layer.
     */
    public void tryUpgrade()
    {
        if (TimeUtil.getLevel(this.levelIndex) < 2) {
            Inventory.setFilterPrimary(0);
            Inventory.setFilterSecondary(0);
            int cost = getUpgradeCost(0);
            if (Inventory.tryPurchase(cost, new ProgressTask(this, cost))) {
                collectProduction();
                if (isCityHall())
                    ScreenManager2.getInstance().activateLayer(false);
            }
        }
    }

    /**
     * A cached draw is reused until the city camera moves. A null worldRect, for example after
     * resetBoost, triggers refreshBoostValue first.
     */
    @Override
    public void drawState()
    {
        if (com.solsatra.android.GAND.balance.CityManager.getCityState().moved) {
            setDrawCached(false);
        } else if (isDrawCached()) {
            return;
        }
        if (this.worldRect == null)
        {
            refreshBoostValue();
        }
        super.drawState();
    }

    /**
     * Uses the height (index 3) of freshly computed world bounds.
     */
    private void refreshBoostValue()
    {
        this.boostValue = maxBoost(computeBoundsFor((int[])null, true)[3]);
    }

    public static void refreshCamera()
    {
        Camera camera = com.solsatra.android.GAND.balance.CityManager.getCityState();
        camera.updateBounds();
        camera.clampPosition();
    }

    /**
     * Finds the table-56 row whose column 0 equals ownerLevel and returns its column 1, or 1 when
     * no row matches.
     */
    private int getLevelBonus()
    {
        int levelIndex = GameBalance.findRow(56, 0, this.ownerLevel);
        return levelIndex != -1 ? GameBalance.getValue(56, 1, levelIndex) : 1;
    }

    private AnimationPlayer[] extraSprites = null;
    private int[] extraSpriteOffsets = null;
    /** FogRubState's row of fog data for this expansion's type, -1 when it has none. */
    int workerCount;

    /**
     * Category 2 takes its limit from getLevelBonus and category 4 from table 39 column 0 at
     * accessLevel; any other category gets 0.
     */
    public int getWorkerCount() {
        int limit = 0;
        if (this.category == 2)
            limit = getLevelBonus();
        else if (this.category == 4) {
            limit = GameBalance.getValue(39, 0, this.accessLevel);
        }
        return limit;
    }

    private int bubbleDuration = 600;

    /**
     * Example: base frame 3 reads entries 6 and 7, so the base is 5 by 5 tiles. A missing base, or
     * a frame of 14 or more, logs an error and gives 0; getBaseDimY follows the same rule.
     */
    private int getBaseDimX() {
        int baseFrame = getBaseFrame();
        int b = 0;
        if (baseFrame < 0) {
            Log2.log("ERROR!! GetBaseDimX() The building hasn't got any base!!");
        } else if (baseFrame >= 14) {
            Log2.log("ERROR: CityBuilding.GetBaseDimX() - " + baseFrame + " is not a correct base frame.");
        }
        else {
            b = baseDimTable[(baseFrame << 1)];
        }
        return b;
    }

    private int getBaseDimY() {
        int baseFrame = getBaseFrame();
        int b = 0;
        if (baseFrame < 0) {
            Log2.log("ERROR!! GetBaseDimY() The building hasn't got any base!!");
        } else if (baseFrame >= 14) {
            Log2.log("ERROR: CityBuilding.GetBaseDimY() - " + baseFrame + " is not a correct base frame.");
        }
        else {
            b = baseDimTable[((baseFrame << 1) + 1)];
        }
        return b;
    }

    /**
     * Turning bubbles on picks new random offsets; turning them off drops the offsets.
     */
    public void setHasBubbles(boolean set) {
        this.hasBubbles = set;
        if (set) {
            initBubbles();
        }
        else
            this.bubbleOffsets = null;
    }

    /**
     * Pixel-accurate hit test against the collision data of the frame given by getCategoryIndex,
     * relative to the building position. The data is fetched on the first call and reused on every
     * later one.
     */
    @Override
    public boolean containsPoint(int x, int y)
    {
        boolean result = false;
        if (this.sprite != null) {
            int cx = getX();
            int cy = getY();

            if (this.cachedIndex == -1) {
                Image sheet = this.sprite.getSheet();
                int frame = BuildingTable.getCategoryIndex(this.category, this.buildingId);
                this.cachedIndex = sheet.getCollisionSize(frame, 0);
                this.cachedArray = sheet.getCollisionData(frame, 0, this.cachedArray);
            }
            result = Log2.hitTestPixel(this.cachedIndex, this.cachedArray, x - cx, y - cy);
        }

        return result;
    }

    /**
     * Only building 0 returns an offset, (y / 3) * 2 + x. Example: x 1 and y 7 give 2 * 2 + 1 = 5.
     * Every other building returns 0.
     */
    @Override
    public int getHitOffset(int x, int y)
    {
        return this.buildingId == 0 ? (y / 3 << 1) + x : 0;
    }

    /** Queues the finished-item entry {0, questId} (bubble 2) that UpgradeScreen2 waits for. */
    public final void setItem(int questId) { addPendingAction(2, 0, questId); }

    /**
     * Stores {targetId, action}, so targetId becomes the entry type that handleTap switches on. It
     * then shows bubble actionType and logs analytics step 44 under the same layer test as
     * handleTap.
     */
    public final void addPendingAction(int actionType, int targetId, int action)
    {
        this.pendingActions.addElement(new int[] { targetId, action });
        this.pendingAction = actionType;
        queueAction(this.pendingAction, -this.boostValue);
        if ((!ScreenManager.isLayerActive(113)) && (!ScreenManager.isLayerActive(153)) && (!ScreenManager.isLayerActive(138)) && (!ScreenManager.isLayerActive(137)) && (!ScreenManager.isLayerActive(117)))
        {
            com.solsatra.android.GAND.balance.CityManager.getCurrentCity(); if (CityManager.isOverlayOpen()) {
                Analytics.logStep(44);
            }
        }
    }

    /**
     * newStart is in seconds and becomes a millisecond offset from now.
     */
    public void setStartTime(long newStart) {
        this.startTime = TimeUtil.nowPlus(newStart * 1000L);
    }

    /**
     * Clearing worldRect makes the next drawState call recompute boostValue.
     */
    public void resetBoost() {
        this.boostValue = 0;
        this.worldRect = null;
    }

    public boolean hasFlag()
    {
        return BuildingTable.isStatic(this.category, this.buildingId);
    }

    /**
     * True only when all three slots hold a pedestrian whose state is 4.
     */
    public boolean allSlotsFilled()
    {
        boolean result = false;
        for (int i = 0; i < this.slots.length; i++) {
            if ((this.slots[i] == null) || (this.slots[i].state != 4))
            {
                return result;
            }
        }
        return true;
    }

    /**
     * Targets the centre of fillScreenRect's box. fillScreenRect writes into the shared
     * Log2.tempRect, which is read straight away.
     */
    public void moveCameraTo(int targetX, int targetY, int targetZoom)
    {
        Camera camera = this.map.camera;
        fillScreenRect(Log2.tempRect);
        camera.moveToTarget(Log2.tempRect[0] + Log2.tempRect[2] / 2, Log2.tempRect[1] + Log2.tempRect[3] / 2, targetX, targetY, targetZoom);
    }

    public void allocateLayers(int count) {
        this.spriteLayers = new AnimationPlayer[count];
        this.layerIds = new int[count];
        this.layerOffsetX = new int[count];
        this.layerOffsetY = new int[count];
    }

    public int getKind() {
        return this.category == 4 ? 1 : 0;
    }

    /**
     * Records the current position so restorePosition can put the building back.
     */
    public void savePosition()
    {
        this.savedX = getX();
        this.savedY = getY();
    }

    public void restorePosition()
    {
        this.position.x = this.savedX;
        this.position.y = this.savedY;
    }

    /**
     * Plays effect 6 one tile right of and one tile above the centre, clamped, then pays out
     * through updateBaseState. It restarts both timestamps, returns to the category's default
     * state and notifies Bonuses.
     */
    public void collectProduced()
    {
        int cx = getTileColumn() + getWidthTiles() / 2 + 1;
        int cy = getTileRow() + getHeightTiles() / 2 - 1;
        int col = this.map.grid.clampX(cx);
        int row = this.map.grid.clampY(cy);
        MapNode t = this.map.grid.getTile(col, row);
        MapObject.createAtCell(6, 1, this.map, t, true);
        updateBaseState();
        this.startTime = TimeUtil.nowPlus(0L);
        this.endTime = TimeUtil.nowPlus(0L);
        resetState();
        CatalogHolder.instance.trackEvent(115, this.buildingId, 0, 0, 0);
        Bonuses.notifyCollect();
    }

    /**
     * Pays the current level's XP and magic as collectables near the building and always ends any
     * social boost.
     */
    public void updateBaseState()
    {
        int xp = getXpAmount();
        int magic = getMagicAmount();
        Log2.logTagged("SOCIAL-BOOST", "Produce resources " + this.isSocialActive);
        if (this.isSocialActive) {
            // The social boost adds percentages from table 3 column 1, floored: row 18 for XP and
            // row 17 for magic. Example: 20% on 50 XP adds 10.
            xp += (int)Math.floor(GameBalance.getValue(3, 1, 18) * xp / 100.0F);
            magic += (int)Math.floor(GameBalance.getValue(3, 1, 17) * magic / 100.0F);
        }
        // In the visit state the payout is replaced by the visit reward as magic, with no XP.
        if ((getState() instanceof IdleState)) {
            magic = DmkOnline.getVisitReward();
            GameEvents.notifyVisitReward();
            xp = 0;
        }
        AdManager.trackResources(magic, 0, xp, 240951, 0, 0);
        Log2.logTagged("SOCIAL-BOOST-PRODUCTION", "XP " + xp);
        Log2.logTagged("SOCIAL-BOOST-PRODUCTION", "Magic " + magic);
        int cx = getTileColumn() + getWidthTiles() / 2 + 1;
        int cy = getTileRow() + getHeightTiles() / 2 - 1;
        int col = this.map.grid.clampX(cx);
        int row = this.map.grid.clampY(cy);
        // The drop tile is the walkable tile nearest the clamped spot, or any nearest cell when no
        // walkable tile is found.
        MapNode t = this.map.grid.findWalkableTile(col, row);
        if (t == null) {
            t = this.map.grid.findNearestCellAny(col, row);
        }
        if (xp > 0) {
            Collectable.spawn(-1, xp, this.map.nextId, this.map, t, 0, true);
        }
        makeMagic(magic, t);
        this.map.allocateId();
        Analytics.logStep(43);
        endSocialBoost();
    }

    /**
     * Hides this building's speed-up offer while it counts down or produces, or its countdown
     * offer while it is an obstacle. An offer marked to start immediately or to show on resume is
     * kept.
     */
    public void onTouchOutside()
    {
        if ((!(getState() instanceof CountdownState2)) && (!(getState() instanceof ActorStateProducing))) {
            if (((getState() instanceof TimedProductionState)) && (CountdownMenu.getCountdownMenu().active) && (CountdownMenu.getCountdownMenu().offer == this) && (!CountdownMenu.getCountdownMenu().showOnResume)) {
                Log2.log("clicked out hide 2");
                CountdownMenu.getCountdownMenu().clearOffer();
            }
        } else if ((SpeedUpScreen.getInstance().active) && (SpeedUpScreen.getInstance().queueItem == this)
                && (!SpeedUpScreen.getInstance().startImmediately)) {
            Log2.log("clicked out hide");
            SpeedUpScreen.getInstance().clearOffer();
        }
    }

    /**
     * Category 1 goes to IdleState2, 2 to FogRubState and 4 to TimedProductionState. Others go to
     * TimedState for building 28 and to ProducingState when the production time is positive.
     */
    public void resetState()
    {
        switch (this.category) {
            case 1:
                setState(IdleState2.getInstance());
                break;
            case 2:
                setState(FogRubState.getInstance());
                break;
            case 4:
                setState(TimedProductionState.getInstance());
                break;
            default:
                if (this.buildingId == 28) {
                    setState(TimedState.getInstance());
                    break;
                }
                if (getProductionTime() > 0) {
                    setState(ProducingState.getInstance());
                    break;
                }
                setState(IdleState2.getInstance());
                break;
        }
    }

    public void finishProduction()
    {
        if ((getState() instanceof ProducingState)) {
            setState(QueueWaitState.getInstance());
        }
    }

    public String getName()
    {
        return BuildingTable.getName(this.category, this.buildingId);
    }

    public boolean isUnlockedBuilding()
    {
        boolean visitable = isVisitableBuilding();
        return !visitable && this.isUnlocked || visitable && this.isVisitUnlocked;
    }

    /**
     * Compares activeTimer with a fixed 1500, independent of timerTarget.
     */
    public boolean isActiveTimerDone()
    {
        return this.activeTimer >= 1500;
    }

    /**
     * Scans buildingSlotTable in rows of six for this category and id. A match creates one sprite
     * layer at depth 1 with a zero base offset; no match leaves the layers untouched. Example:
     * category 0, id 9 gives sprite 3, pack 9, overlay 2 and animation 1.
     */
    public void setupSlotLayers()
    {
        int i = 0;
        while (i < 24) {
            int kind = buildingSlotTable[i];
            int id = buildingSlotTable[i + 1];
            if ((kind != this.category) || (id != this.buildingId)) {
                i += 6;
                continue;
            }
            int spriteId = buildingSlotTable[i + 2];
            int packId = buildingSlotTable[i + 3];
            int overlay = buildingSlotTable[i + 4];
            // i moves to the row's sixth column, so animation is read at i rather than i + 5.
            i += 5;
            int animation = buildingSlotTable[i];
            allocateLayers(1);
            setSpriteLayer(0, spriteId, packId, overlay, animation, 1);
            setLayerBase(0, 0);
            break;
        }
    }

    public int getRange()
    {
        return BuildingTable.getRange(this.category, this.buildingId);
    }

    /**
     * Milliseconds left of the production time. Example: 60 s with 45 s elapsed gives 15000. An
     * overrun gives 0.
     */
    public int getRemainingMillis()
    {
        long remain = getProductionTime() * 1000 - getElapsedSeconds() * 1000L;
        return (int)(remain <= 0L ? 0L : remain);
    }

    /**
     * Asks the lair controller to draw, if the building has one.
     */
    public void tickLairController()
    {
        if (this.lairController != null) {
            this.lairController.drawState();
        }
    }

    public void markLairReady() {
        if (this.category == 2)
            this.isLairReady = true;
    }

    /**
     * Sum of the build costs of every level up to the current one; at level 2 that is the costs of
     * levels 0, 1 and 2.
     */
    public int getTotalBuildCost()
    {
        int cost = 0;
        for (int i = 0; i <= TimeUtil.getLevel(this.levelIndex); i++) {
            cost = getBuildCost(i) + cost;
        }
        return cost;
    }

    /**
     * Counts the four social types from getSocialType down by three; building 9, for example,
     * checks 80, 79, 78 and 77. A type counts when it is held in inventory and not placed on the
     * map, and all four must count.
     */
    public boolean hasAllUnits()
    {
        boolean result;
        if (!isVisitableBuilding()) {
            result = false;
        } else {
            int socialType = getSocialType();
            int count = 0;
            for (int i = 0; i < 4; i++) {
                if ((Inventory.getCount(socialType - i) > 0) && (!this.map.hasUnit(socialType - i))) {
                    count++;
                }
            }
            result = count == 4;
        }
        return result;
    }

    /**
     * Enters ActorStateProducing, created on first use, once all four social units are available
     * and the visit is not yet unlocked.
     */
    public void checkUnlock()
    {
        if ((!this.isVisitUnlocked) && (hasAllUnits())) {
            if (ActorStateProducing.instance == null) {
                ActorStateProducing.instance = new ActorStateProducing();
            }
            setState(ActorStateProducing.instance);
        }
    }

    public void addAccumulated(int amount)
    {
        this.accumulatedValue += amount;
    }

    /**
     * Sets accumulatedValue back to the building's base reward rather than to 0.
     */
    public void resetAccumulated()
    {
        this.accumulatedValue = getBaseCost();
    }

    public int getBaseCost()
    {
        return BuildingTable.getReward(this.category, this.buildingId);
    }

    public void updateLairController()
    {
        if (this.lairController != null) {
            this.lairController.updateState();
        }
    }

    /**
     * Slot actor ids read by load for category 3, which attachTo resolves into slots.
     */
    private int[] pendingAmounts = { 0, 0, 0 };

    /**
     * Creates the lair controller on first use; later calls keep the existing one.
     */
    public void ensureLairController() {
        if (this.lairController == null) {
            this.lairController = new BattleFormation(this);
        }
    }

    /**
     * A JSON failure is printed, and the partly filled object is still returned.
     */
    @Override
    public JSONObject toJsonObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("progression_item_type", "building");
            json.put("timestamp", Log2.timestamp());
            json.put("category", this.category);
            json.put("id", this.buildingId);
            json.put("level", TimeUtil.getLevel(this.levelIndex));
            json.put("tile_pos_x", getTileColumn());
            json.put("tile_pos_y", getTileRow());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // ---- other names the callers use (one line each) ----
    public void saveCurrentPosition() { savePosition(); }
    public void restoreCurrentPosition() { restorePosition(); }
    public int getCenterTileX() { return getTileCenterX(); }
    public int getCenterTileY() { return getTileCenterY(); }
    /** Free tiles kept around the footprint when placing. */
    public int getBasePadding() { return tileMargin; }
    public int[] computeBoundsFor(int[] out, boolean recompute) { return getWorldRect(out, recompute); }
    /**
     * Touchability is the Actor's pickable flag, which handleTap checks before detaching the
     * board.
     */
    public void setTouchable(boolean touchable) { this.pickable = touchable; }
    public int getPalette() { return getPaletteIndex(); }
    public void setSelected(boolean set) { notifyStateChanged(set); }
    /**
     * Draw caching maps onto Actor's overlap check, which drawState consults.
     */
    public void setDrawCached(boolean cached) { resetOverlapCheck(cached); }
    public boolean isDrawCached() { return isOverlapping(); }
    public void renderCamera(Camera ctx) { render(ctx); }
    public void draw(Camera ctx) { render(ctx); }
    public void applyCamera(Camera ctx) { render(ctx); }
    public void prepareRender(Camera ctx) { renderBase(ctx); }
    public void prepareDraw(Camera ctx) { renderBase(ctx); }
    public void drawBase(Camera ctx) { renderBase(ctx); }
    public void renderBackground(Camera ctx) { renderBase(ctx); }
    public void renderEffects(Camera ctx) { renderFootprint(ctx); }
    public void renderOverlay(Camera ctx) { renderFootprint(ctx); }
    public void renderExtras(Camera ctx) { renderStorage(ctx); }
    /** A tap on the building (the city's touch handling): collect, reveal, speed-up offer, menu. */
    public void activate(boolean showRange) { handleTap(showRange); }
    public void adjustValue(int type, int param) { queueAction(type, param); }
    public void applyBoost(int type, int param) { queueAction(type, param); }
    public void applyEffect(int type, int param) { queueAction(type, param); }
    public void applyModifier(int type, int param) { queueAction(type, param); }
    public void playEffect(int actionType, int targetId, int action) { addPendingAction(actionType, targetId, action); }
    public static void beginFrame() { reloadParticles(); }
    public static void setupSprites(Image image, int frameX, int frameY) { initParticles(image, frameX, frameY); }
    public boolean canBeCollected() { return isUnlockedBuilding(); }
    public boolean isReadyToCollect() { return isActiveTimerDone(); }
    public boolean canShowWheel(boolean bShowRange) { return isClickable(bShowRange); }
    public void changeState(BaseState newState) { setState(newState); }
    public void enterDefaultState() { resetState(); }
    public void reset() { resetState(); }
    public void deselect() { notifyStateChanged(false); }
    public boolean contains(int x, int y) { return containsPoint(x, y); }
    public MapNode findEntrance(MapNode startTile) { return findAdjacentTile(startTile); }
    public MapNode nextNodeFrom(MapNode startTile) { return findAdjacentTile(startTile); }
    public MapNode nextPathTile(MapNode startTile) { return findAdjacentTile(startTile); }
    public MapNode exitPathTile(MapNode startTile) { return findRandomTile(startTile); }
    public void getBounds(int[] out) { fillScreenRect(out); }
    public int getRewardValue() { return getCoinAmount(); }
    public int getTileRight() { return getTileMaxX(); }
    public int getTileBottom() { return getTileMaxY(); }
    public void initSprite() { computeRects(); }
    public void resetAnimation() { computeRects(); }
    public void stopWork() { resetBoost(); }
    public boolean isHidden() { return !this.visible; }
    public boolean isLocked() { return !this.isUnlocked; }
    public boolean isReady() { return this.isLairReady; }
    public boolean isOccupiedBy(Pedestrian ped) { return hasOccupant(ped); }
    public void moveTo(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void startBlink(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void placeAt(int tileX, int tileY) { setLastTouch(tileX, tileY); }
    public void produceResources() { updateBaseState(); }
    public void applyBaseLayers() { setupSlotLayers(); }
    public void collectFromVisit() { enableCollectBubble(); }
    public void setBoosted(boolean set) { setSocialBoosted(set); }
    public void setCapacity(int level) { setLevel(level); }
    /**
     * Sets the highlight flag directly, with no colour tween.
     */
    public void setCompleted(boolean set) { this.isHighlighted = set; }
    public void setFinished(boolean set) { if (set) finishProduction(); }
    public void setFlag(boolean set) { this.isFlashing = set; }
    public void setLayerData(int index, int id, int setId, int animId, int tile, int zOrder) { setSpriteLayer(index, id, setId, animId, tile, zOrder); }
    public void setSpriteLayerCount(int count) { allocateLayers(count); }
    public void setMaxTimer(int limit) { setTimeLimit(limit); }
    public void setTimer(int limit) { setTimeLimit(limit); }
    public void setOffset(int offsetX, int offsetY) { setLayerBase(offsetX, offsetY); }
    public void startRemoval(boolean set, int time) { setHighlighted(set, time); }
    /**
     * Hands the building to the map's relocateBuilding.
     */
    public void clearOwnership() { this.map.relocateBuilding(this); }
    public void clearNeighbourBonus() { resetAccumulated(); }
    public void setNeighbourBonus(int amount) { addAccumulated(amount); }
    public void trigger(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void focusCamera(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void highlight(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void setAnimation(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void startAnimation(int def) { playSprite(def); }
    public void setInteractionEnabled(boolean touchable) { setTouchable(touchable); }
    public void enterProducedState() { setState(QueueWaitState.getInstance()); }
    public String getDescription() { return getName(); }
    public long getTimestamp() { return this.startTime; }
    public static boolean isRestricted(int kind, int id) { return isSpecialSlot(kind, id); }
    public void applyEffect(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void startMove(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void focus(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void fillLayer(ScreenManager2 menu, int tab) { fillInfoMenu(menu, tab); }
    public void setOpen(boolean open) { notifyStateChanged(open); }
    /**
     * Any state other than BuildingState counts as built.
     */
    public boolean isBuilt() { return !(getState() instanceof BuildingState); }
    public boolean hasBoost() { return this.isSocialBoosted; }
    public void setClickable(boolean touchable) { setTouchable(touchable); }
    public String getDisplayName() { return getName(); }
    public void sendAction(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void setMarked(boolean set) { setFlag(set); }
    /**
     * Only a true done moves startTime, to TimeUtil.stamp of the seconds in milliseconds.
     */
    public void finishCountdown(boolean done, long seconds) { if (done) this.startTime = TimeUtil.stamp(1000L * seconds); }
    public int getStatus() { return this.category; }
    public void setLairOpen(boolean open) { this.isLairReady = open; }
    public void activate(int action, int unused, int questType) { notifyStateAction(action); }
    public void startAction(int targetX, int targetY, int targetZoom) { moveCameraTo(targetX, targetY, targetZoom); }
    public void setProductionTime(int seconds) { finishCountdown(true, seconds); }
    /**
     * Removes the first spawned occupant of characterType, if there is one.
     */
    public void clearItem(int characterType) { Pedestrian ped = findOccupant(characterType); if (ped != null) removeOccupant(ped); }
    /**
     * Attempts the next upgrade purchase through tryUpgrade.
     */
    public void refresh() { tryUpgrade(); }

    /** A quest's required building takes the character (it lives there). */
    public boolean accepts(Pedestrian ped) { return hasOccupant(ped); }
    /** Quest action 8: opens the challenge of the city's lair, as a tap on the active lair does. */
    public static void openLair() { CityBuilding lair = (CityBuilding) com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findMinigameTarget(); lair.getState().onActiveChanged(lair, true); }
    /** The lair can be attacked: all four social units owned and not placed (hasAllUnits). */
    public boolean isFullyBoosted() { return hasAllUnits(); }
    /** The attack button: the lair starts producing when all its units are there (checkUnlock). */
    public void tryShowBoostPrompt() { checkUnlock(); }
    /** Lifting buildings in the city is allowed or not (the tutorial holds them in place). */
    public void setMovable(boolean movable) { this.map.canMove = movable; }
    /** A building/character panel opened over the city: the camera bounds are taken again (refreshCamera). */
    public static void refreshAll() { refreshCamera(); }
    public static void refreshStorage() { refreshCamera(); }
}
