/*
 * Builds, animates, saves and removes items that pop out of a map node in the city view, arc to a
 * nearby landing point and wait there to be picked up. A factory (create, createBound or spawn)
 * runs setup, then register, which adds the item to the shared CityManager list, then
 * layoutSprites, which picks the landing point and chains position and scale tweens. Landing
 * tweens call back into onTweenFinished, which moves state2 from 0 (in flight) to 1 (landed) and
 * from 2 to 3. updateState sways landed items, expires timed ones and drops state-3 items from the
 * container; drawState and containsPoint read the same state and scale. The static lookups turn an
 * item id into sprite set, animation, overlay and icon values.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.FloatTweenValue;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweenable;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implements Tweenable so its own landing tweens can report back through onTweenFinished; the
 * actor position is the value those tweens move.
 */
public final class Collectable extends Actor implements Tweenable
{
    /**
     * Animation indices played by the three part players, one for each slot in parts.
     */
    private static final int[] PART_OFFSETS;
    /**
     * Item id, -1 until setup. Ids of zero or more get the three part players, the catalog event
     * and, in mode 1, an inventory decrement; negative ids get none of these.
     */
    public int collectableId;
    public int count;
    /**
     * Milliseconds left before a timed, landed item collects itself; setup sets it to 5000 offset
     * by a random amount from -500 to 500.
     */
    private int timer;
    /**
     * Lifecycle: 0 while the throw tweens run, 1 once landed and clickable, 3 to be removed on the
     * next update; a finished landing tween turns 2 into 3.
     */
    public int state2;
    /**
     * Items sharing this value are kept apart by avoidNeighbors.
     */
    public int groupId;
    /**
     * Carried only through save and load, which must keep the same field order.
     */
    private int extra;
    private AnimationPlayer[] parts;
    /**
     * Sway direction, +1 or -1, flipped each time the angle reaches MAX_ANGLE.
     */
    private int direction;
    /**
     * Mode 1 removes one of the item from Inventory in setup; create uses 3, createBound uses 2
     * and spawn passes the caller's value.
     */
    public int mode;
    private static final int MAX_ANGLE;
    private static int MIN_DIST;
    private static int MAX_DIST;
    /**
     * Width of the horizontal throw range, used to turn a throw distance into a drop in height.
     */
    private static int DIST_RANGE;
    private static int MIN_HEIGHT;
    private static int MAX_HEIGHT;
    private static int HEIGHT_FACTOR;
    /**
     * Current sway angle, turned into the sprite rotation in drawState.
     */
    float angle;
    /**
     * Used as the main sprite's scale in drawState and as the hit radius in containsPoint;
     * layoutSprites tweens it from 25 up to getRadius.
     */
    FloatTweenValue speed;
    /**
     * Landing point chosen by layoutSprites; avoidNeighbors measures other items from their posX
     * and posY.
     */
    int posX;
    int posY;
    Pedestrian target;
    /**
     * Copy of the landing point, written and read with the save data.
     */
    int savedX;
    int savedY;
    CityManager container;
    CityBuilding spawnInfo;
    /**
     * When true, a landed item counts timer down and collects itself when it reaches zero.
     */
    private boolean timed;
    boolean active;
    
    /**
     * Defaults only; items are made through the factories, which then call setup, register and
     * layoutSprites in that order.
     */
    public Collectable() {
        this.collectableId = -1;
        this.count = 0;
        this.timer = 5000;
        this.state2 = 0;
        this.groupId = 0;
        this.extra = 0;
        this.parts = null;
        this.direction = 1;
        this.speed = new FloatTweenValue(50.0f);
        this.container = null;
        this.active = false;
    }
    
    /**
     * Ignores n2 and n4: the count is forced to 1 and the mode to 3. spawnInfo is stored before
     * setup runs.
     */
    public static Collectable create(final int n, final int n2, final int n3, final CityManager cityManager, final MapNode mapNode, final int n4, final CityBuilding spawnInfo, final boolean b) {
        final Collectable collectable = new Collectable();
        collectable.spawnInfo = spawnInfo;
        collectable.setup(n, 1, n3, cityManager, mapNode, 3, b);
        collectable.register();
        collectable.layoutSprites();
        return collectable;
    }
    
    /**
     * Same as create except the mode is 2 and the pedestrian is kept in target.
     */
    public static Collectable createBound(final int n, final int n2, final int n3, final CityManager cityManager, final MapNode mapNode, final int n4, final Pedestrian target, final boolean b) {
        final Collectable collectable = new Collectable();
        collectable.target = target;
        collectable.setup(n, 1, n3, cityManager, mapNode, 2, b);
        collectable.register();
        collectable.layoutSprites();
        return collectable;
    }
    
    /**
     * Fills the fields, picks the sprite and parts from the id and places the item at the node; it
     * does not register the item or start any movement.
     */
    private void setup(final int collectableId, final int n, final int groupId, final CityManager container, final MapNode mapNode, final int mode, final boolean timed) {
        this.collectableId = collectableId;
        this.count = n;
        this.groupId = groupId;
        this.mode = mode;
        this.timed = timed;
        this.container = container;
        // Sprite set, animation and overlay all come from the id through the lookup tables below.
        super.setSpriteAt(getSizeClass(collectableId), 0);
        super.ensureSprite();
        super.sprite.play(getImageIndex(collectableId), -1);
        super.sprite.setOverlay(getGroup(collectableId));
        this.timer = Log2.randomRange(-500, 500) + 5000;
        // Items start 64 pixels right of the node's pixel position, and layoutSprites measures the
        // throw from here.
        super.position.x = mapNode.pixelX + 64;
        super.position.y = mapNode.pixelY;
        // Only items with ids of zero or more get the three extra part players; drawState and
        // updateState skip parts when it stays null.
        if (this.collectableId >= 0) {
            this.parts = new AnimationPlayer[3];
            for (int i = 0; i < this.parts.length; ++i) {
                this.parts[i] = new AnimationPlayer(SpriteBank.getSprite(15, 8), 0, 0);
                this.parts[i].play(Collectable.PART_OFFSETS[i], -1);
            }
        }
        this.state2 = 0;
        // Mode 1 items come out of the player's stock, so one is removed from Inventory as the
        // item appears.
        if (this.mode == 1 && this.collectableId >= 0) {
            Inventory.adjustItem(this.collectableId, -1);
        }
    }
    
    /**
     * Score for item n at value n2: a value from table 34, picked by stage column and by the row
     * for n2, times the item's stage percentage from table 21, plus the current bonus.
     */
    public static float computeScore(final int n, final int n2) {
        int n3 = 0;
        int n4 = 0;
        // Stages 1 to 5 pick the same column in both tables; any other stage leaves column 0 for
        // both.
        switch (LevelManager.getStage()) {
            case 1: {
                n4 = (n3 = 1);
                break;
            }
            case 2: {
                n4 = (n3 = 2);
                break;
            }
            case 3: {
                n4 = (n3 = 3);
                break;
            }
            case 4: {
                n4 = (n3 = 4);
                break;
            }
            case 5: {
                n4 = (n3 = 5);
                break;
            }
        }
        // Finds the first row whose column-0 value exceeds n2, then steps back one. With column 0
        // holding 0, 10, 20: n2 = 15 stops at row 2 and ends on row 1; n2 = 25 runs off the end at
        // 3 and ends on row 2; n2 = -5 stops at row 0 and stays there.
        final int rowCount = GameBalance.getRowCount(34);
        int i;
        for (i = 0; i < rowCount; ++i) {
            if (GameBalance.getValue(34, 0, i) > n2) {
                break;
            }
        }
        if (i > 0) {
            --i;
        }
        else if (i >= rowCount) {
            i = rowCount - 1;
        }
        // Table 21 holds percentages, so a value of 150 there multiplies the table 34 value by 1.5
        // before the bonus is added.
        return GameBalance.getValue(34, n3, i) * (GameBalance.getValue(21, n4, n) / 100.0f) + Bonuses.getBonus();
    }
    
    /**
     * General factory: unlike create, the count and mode come straight from the caller.
     */
    public static Collectable spawn(final int n, final int n2, final int n3, final CityManager cityManager, final MapNode mapNode, final int n4, final boolean b) {
        final Collectable collectable = new Collectable();
        collectable.setup(n, n2, n3, cityManager, mapNode, n4, b);
        collectable.register();
        collectable.layoutSprites();
        return collectable;
    }
    
    // Moves the landing point away from other collectables of the same group.
    private void avoidNeighbors(final Vec2 vec2) {
        // Minimum spacing between landing points, scaled for the screen.
        final int minDistance = Log2.scale(100);
        final CityManager container = this.container;
        final int groupId = this.groupId;
        int i;
        // Index of the first listed item in the same group, or -1 if there is none;
        // getCollectedItem walks forward from there.
        for (i = 0; i < container.collectables.size(); ++i) {
            if (((Collectable)container.collectables.elementAt(i)).groupId == groupId) {
                break;
            }
        }
        if (i == container.collectables.size()) {
            i = -1;
        }
        // Gathers at most two other items of the same group, stopping at the first item of another
        // group or when getCollectedItem returns null; this item itself is skipped.
        int n = 0;
        final Collectable[] array = new Collectable[2];
        Collectable collectedItem = this.container.getCollectedItem(i);
        while (n < 2 && collectedItem != null) {
            if (collectedItem != this) {
                if (collectedItem.groupId != this.groupId) {
                    break;
                }
                array[n++] = collectedItem;
            }
            ++i;
            collectedItem = this.container.getCollectedItem(i);
        }
        // One neighbour: if the point is closer than minDistance it is pushed out along the line
        // from the neighbour to exactly minDistance. With minDistance 100, a neighbour at (0,0)
        // and a point at (30,40), length 50 becomes (60,80).
        if (n == 1) {
            Vec2 vec3 = new Vec2(vec2.x - array[0].posX, vec2.y - array[0].posY);
            final float length = new Vec2(vec3.x, vec3.y).length();
            if (length < minDistance) {
                // A zero-length offset has no direction to normalise, so a fixed diagonal is used
                // instead.
                if (length == 0.0f) {
                    vec3 = new Vec2(1.0f, 1.0f);
                }
                Log2.debug("v.normalize " + vec3.normalize());
                Log2.debug("v.normalize.mult " + vec3.normalize().multiply(minDistance));
                vec3.normalize().multiply(minDistance);
                vec2.x = array[0].posX + vec3.x;
                vec2.y = vec3.y + array[0].posY;
            }
        }
        else if (n == 2 && Vec2.distance(vec2, new Vec2(array[0].position.x, array[0].position.y)) < minDistance && Vec2.distance(vec2, new Vec2(array[1].position.x, array[1].position.y)) < minDistance) {
            // Two neighbours, both within minDistance of the point: the point moves to the
            // midpoint between their landing points and then minDistance off to the side. The
            // cross product with (0,0,1) gives (ny, -nx), so neighbours at (0,0) and (100,0) give
            // (50, -minDistance).
            final Position position = new Position(array[1].posX - array[0].posX, array[1].posY - array[0].posY);
            final Position position2 = new Position(position);
            final Position normal = position2.unit();
            final Position up = new Position(0.0f, 0.0f, 1.0f);
            final Position perp = new Position(normal.y * up.z - normal.z * up.y, normal.z * up.x - normal.x * up.z, normal.x * up.y - normal.y * up.x);
            position.x /= 2.0f;
            position.y /= 2.0f;
            position.z /= 2.0f;
            vec2.x = array[0].posX + position.x + perp.x * minDistance;
            vec2.y = position.y + array[0].posY + perp.y * minDistance;
        }
    }
    
    /**
     * Reads column 0 of table 21 for the item as a string id and looks it up in StringTable.
     */
    public static String getLabel(final int n) {
        return StringTable.getString(GameBalance.getValue(21, 0, n), 1);
    }
    
    /**
     * Final scale for the spawn tween: 200 for special ids, 100 for other ids of zero or more, 150
     * for negative ids.
     */
    private static float getRadius(final int n) {
        return isSpecial(n) ? 200.0f : ((n >= 0) ? 100.0f : 150.0f);
    }
    
    /**
     * Ids 27 to 30 and 77 to 92; the same set gets sprite set 15 in getSizeClass and the four-way
     * mappings below.
     */
    public static boolean isSpecial(final int n) {
        switch (n) {
            case 27:
            case 28:
            case 29:
            case 30:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Sprite set passed to setSpriteAt: the listed negative ids share one set, -5 has its own,
     * special ids share another and every other id falls to the default.
     */
    public static int getSizeClass(final int n) {
        switch (n) {
            case -1:
            case -2:
            case -4:
            case -6:
            case -7: {
                return 1;
            }
            case -5: {
                return 8;
            }
            case 27:
            case 28:
            case 29:
            case 30:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92: {
                return 15;
            }
            default: {
                return 3;
            }
        }
    }
    
    /**
     * Overlay for setOverlay: each of the blocks 27-30, 81-84, 85-88 and 89-92 shares one value;
     * 77-80 and all other ids get 0.
     */
    public static int getGroup(final int n) {
        switch (n) {
            case 27:
            case 28:
            case 29:
            case 30: {
                return 4;
            }
            case 81:
            case 82:
            case 83:
            case 84: {
                return 3;
            }
            case 85:
            case 86:
            case 87:
            case 88: {
                return 1;
            }
            case 89:
            case 90:
            case 91:
            case 92: {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Special ids map to their place in a block of four (27, 77, 81, 85 and 89 give 0, up to 3 for
     * the last of each block); the listed negative ids map to fixed values; any other id is
     * returned unchanged.
     */
    public static int getVariant(final int n) {
        int n2 = n;
        switch (n) {
            case 27:
            case 77:
            case 81:
            case 85:
            case 89: {
                n2 = 0;
                break;
            }
            case 28:
            case 78:
            case 82:
            case 86:
            case 90: {
                n2 = 1;
                break;
            }
            case 29:
            case 79:
            case 83:
            case 87:
            case 91: {
                n2 = 2;
                break;
            }
            case 30:
            case 80:
            case 84:
            case 88:
            case 92: {
                n2 = 3;
                break;
            }
            case -1: {
                n2 = 337;
                break;
            }
            case -2: {
                n2 = 319;
                break;
            }
            case -4: {
                n2 = 189;
                break;
            }
            case -5: {
                n2 = 34;
                break;
            }
            case -6: {
                n2 = 177;
                break;
            }
            case -7: {
                n2 = 290;
                break;
            }
        }
        return n2;
    }
    
    /**
     * Same shape as getVariant, but places within a block map to 4 to 7.
     */
    public static int getFrame(final int n) {
        int n2 = n;
        switch (n) {
            case 27:
            case 77:
            case 81:
            case 85:
            case 89: {
                n2 = 4;
                break;
            }
            case 28:
            case 78:
            case 82:
            case 86:
            case 90: {
                n2 = 5;
                break;
            }
            case 29:
            case 79:
            case 83:
            case 87:
            case 91: {
                n2 = 6;
                break;
            }
            case 30:
            case 80:
            case 84:
            case 88:
            case 92: {
                n2 = 7;
                break;
            }
            case -1: {
                n2 = 179;
                break;
            }
            case -2: {
                n2 = 178;
                break;
            }
            case -4: {
                n2 = 189;
                break;
            }
            case -5: {
                n2 = 34;
                break;
            }
            case -6: {
                n2 = 177;
                break;
            }
            case -7: {
                n2 = 290;
                break;
            }
        }
        return n2;
    }
    
    /**
     * Animation played in setup: places within a block give 0 to 3, the listed negative ids fixed
     * values, and any other id is played as its own index.
     */
    private static int getImageIndex(final int n) {
        int n2 = n;
        switch (n) {
            case 27:
            case 77:
            case 81:
            case 85:
            case 89: {
                n2 = 0;
                break;
            }
            case 28:
            case 78:
            case 82:
            case 86:
            case 90: {
                n2 = 1;
                break;
            }
            case 29:
            case 79:
            case 83:
            case 87:
            case 91: {
                n2 = 2;
                break;
            }
            case 30:
            case 80:
            case 84:
            case 88:
            case 92: {
                n2 = 3;
                break;
            }
            case -1: {
                n2 = 12;
                break;
            }
            case -2: {
                n2 = 11;
                break;
            }
            case -4: {
                n2 = 13;
                break;
            }
            case -5: {
                n2 = 0;
                break;
            }
            case -6: {
                n2 = 10;
                break;
            }
            case -7: {
                n2 = 17;
                break;
            }
        }
        return n2;
    }
    
    /**
     * Maps every id in a four-id block to the last id of that block, so 28 gives 30 and 82 gives
     * 84; other ids are unchanged.
     */
    public static int getBaseId(final int n) {
        int n2 = n;
        switch (n) {
            case 27:
            case 28:
            case 29:
            case 30: {
                n2 = 30;
                break;
            }
            case 77:
            case 78:
            case 79:
            case 80: {
                n2 = 80;
                break;
            }
            case 81:
            case 82:
            case 83:
            case 84: {
                n2 = 84;
                break;
            }
            case 85:
            case 86:
            case 87:
            case 88: {
                n2 = 88;
                break;
            }
            case 89:
            case 90:
            case 91:
            case 92: {
                n2 = 92;
                break;
            }
        }
        return n2;
    }
    
    /**
     * Must run after setup, since it reads container and collectableId; the catalog event fires
     * only for ids of zero or more.
     */
    private void register() {
        this.container.addCollectable(this);
        if (this.collectableId >= 0) {
            CatalogHolder.instance.onEvent(145, this.collectableId, -1, -1, -1);
        }
    }
    
    /**
     * Picks the landing point and starts two tween chains on the same position: channel 2 moves it
     * vertically (rise, land, bounce, land, small bounce, land) and channel 1 horizontally (drift,
     * further drift, smaller drift). Each chain's durations add up to 800. Only the first tween of
     * each chain is made with start; the rest are made with create and linked by then.
     */
    private void layoutSprites() {
        int dx = Log2.randomRange(Collectable.MIN_DIST, Collectable.MAX_DIST);
        // Longer throws land higher up: at dx = MIN_DIST nothing is subtracted, and at dx =
        // MAX_DIST the full HEIGHT_FACTOR is subtracted from the random height.
        final int n = Log2.randomRange(Collectable.MIN_HEIGHT, Collectable.MAX_HEIGHT) - (dx - Collectable.MIN_DIST) * Collectable.HEIGHT_FACTOR / Collectable.DIST_RANGE;
        // Throws left or right with equal chance.
        if (Log2.randomRange(0, 1) == 0) {
            dx = -dx;
        }
        this.posX = (int)(super.position.x + dx);
        this.posY = (int)(super.position.y + n + Log2.scaleY(50));
        final Vec2 vec2 = new Vec2(this.posX, this.posY);
        // Runs before any tween is built, so every tween aims at the adjusted point.
        this.avoidNeighbors(vec2);
        this.posX = (int)vec2.x;
        this.posY = (int)vec2.y;
        // The rise is measured from the current position, not the landing point; only its landing
        // tween and the two later landing tweens pass this as listener, so onTweenFinished runs
        // three times.
        final Tween jumpUp = Tweener.start(super.position, new Position(super.position.x, n + super.position.y - Log2.scaleY(200), super.position.z), 2, 250.0f, 0.0f, null);
        jumpUp.channel = 2;
        final Tween land = Tweener.create(super.position, new Position(super.position.x, this.posY, super.position.z), 1, 250.0f, 0.0f, this);
        land.channel = 2;
        jumpUp.then(land);
        // Horizontal drift runs on its own channel so it moves alongside the vertical arc on the
        // same position.
        final Tween drift = Tweener.start(super.position, new Position(this.posX, super.position.y, super.position.z), 0, 500.0f, 0.0f, null);
        drift.channel = 1;
        // Starts the scale small and grows it to getRadius over 500 while the item flies.
        this.speed.value = 25.0f;
        Tweener.startValue(this.speed, FloatTweenValue.of(0, getRadius(this.collectableId)), 3, 500.0f, 0.0f, null);
        final Tween bounceUp = Tweener.create(super.position, new Position(super.position.x, this.posY - 50, super.position.z), 2, 100.0f, 0.0f, null);
        bounceUp.channel = 2;
        final Tween bounceLand = Tweener.create(super.position, new Position(super.position.x, this.posY, super.position.z), 1, 100.0f, 0.0f, this);
        bounceLand.channel = 2;
        bounceUp.then(bounceLand);
        // The bounces keep drifting past the landing point, to posX + dx and then posX + 1.5 dx,
        // so the item comes to rest beyond posX.
        final Tween bounceDrift = Tweener.create(super.position, new Position(this.posX + dx, super.position.y, super.position.z), 0, 200.0f, 0.0f, null);
        bounceDrift.channel = 1;
        land.then(bounceUp);
        drift.then(bounceDrift);
        final Tween smallBounceUp = Tweener.create(super.position, new Position(super.position.x, this.posY - 25, super.position.z), 2, 50.0f, 0.0f, null);
        smallBounceUp.channel = 2;
        final Tween smallBounceLand = Tweener.create(super.position, new Position(super.position.x, this.posY, super.position.z), 1, 50.0f, 0.0f, this);
        smallBounceLand.channel = 2;
        smallBounceUp.then(smallBounceLand);
        final Tween smallBounceDrift = Tweener.create(super.position, new Position(this.posX + dx * 3 / 2, super.position.y, super.position.z), 0, 100.0f, 0.0f, null);
        smallBounceDrift.channel = 1;
        bounceLand.then(smallBounceUp);
        bounceDrift.then(smallBounceDrift);
        // Saves the landing point as adjusted by avoidNeighbors.
        this.savedX = this.posX;
        this.savedY = this.posY;
    }
    
    /**
     * Called by the three landing tweens. The first call sets a random start angle and makes the
     * item landed and clickable; later calls in state 1 change nothing, and state 2 becomes 3 for
     * removal.
     */
    @Override
    public final void onTweenFinished(final Tween tween) {
        if (this.state2 == 0) {
            this.angle = (float)Log2.randomRange(-Collectable.MAX_ANGLE, Collectable.MAX_ANGLE);
            this.state2 = 1;
        }
        else if (this.state2 == 2) {
            this.state2 = 3;
        }
    }
    
    /**
     * Reads fields in exactly the order save writes them. The saved x and y become the live
     * position, so a reloaded item starts where save placed it.
     */
    @Override
    public final void load(final DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);
        // Ids are stored as a short, so they must fit in 16 bits.
        this.collectableId = dataInputStream.readShort();
        this.count = dataInputStream.readInt();
        this.timer = dataInputStream.readInt();
        this.groupId = dataInputStream.readInt();
        this.extra = dataInputStream.readInt();
        this.direction = dataInputStream.readByte();
        this.mode = dataInputStream.readByte();
        this.timed = dataInputStream.readBoolean();
        this.savedX = dataInputStream.readInt();
        this.savedY = dataInputStream.readInt();
        super.position.x = dataInputStream.readInt();
        super.position.y = dataInputStream.readInt();
        this.speed.value = dataInputStream.readFloat();
        this.angle = dataInputStream.readFloat();
        this.state2 = dataInputStream.readByte();
        Log2.debug("READ COLLECTABLE " + this.collectableId + "," + this.state2);
    }
    
    /**
     * Writes a snapshot that load can resume without the tween chains.
     */
    @Override
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        super.save(dataOutputStream);
        dataOutputStream.writeShort(this.collectableId);
        dataOutputStream.writeInt(this.count);
        dataOutputStream.writeInt(this.timer);
        dataOutputStream.writeInt(this.groupId);
        dataOutputStream.writeInt(this.extra);
        dataOutputStream.writeByte(this.direction);
        dataOutputStream.writeByte(this.mode);
        dataOutputStream.writeBoolean(this.timed);
        dataOutputStream.writeInt(this.savedX);
        dataOutputStream.writeInt(this.savedY);
        // Still in flight: writes the landing point, a settled scale and a random angle with state
        // 1, so the item reloads already landed and clickable.
        if (this.state2 == 0) {
            dataOutputStream.writeInt(this.posX);
            dataOutputStream.writeInt(this.posY);
            dataOutputStream.writeFloat(this.hasTarget() ? 100.0f : 150.0f);
            dataOutputStream.writeFloat((float)Log2.randomRange(-Collectable.MAX_ANGLE, Collectable.MAX_ANGLE));
            dataOutputStream.writeByte(1);
        }
        else if (this.state2 == 2) {
            dataOutputStream.writeInt(this.posX);
            dataOutputStream.writeInt(this.posY);
            dataOutputStream.writeFloat(this.speed.value);
            dataOutputStream.writeFloat(this.angle);
            dataOutputStream.writeByte(3);
        }
        else {
            dataOutputStream.writeInt(this.getX());
            dataOutputStream.writeInt(this.getY());
            dataOutputStream.writeFloat(this.speed.value);
            dataOutputStream.writeFloat(this.angle);
            dataOutputStream.writeByte(this.state2);
        }
    }
    
    /**
     * Runs the per-frame logic for the current state, then always advances the main sprite and any
     * part players by the frame delta.
     */
    @Override
    public final void updateState() {
        switch (this.state2) {
            case 1: {
                if (this.timed) {
                    // The countdown only runs while landed; on expiry the item hands itself to
                    // collectCollectable, and the sway below still runs this frame.
                    this.timer = Log2.countDown(this.timer, FrameTimer.getElapsedMillis());
                    if (this.timer <= 0) {
                        this.container.collectCollectable(this, true, false);
                    }
                }
                // Sways back and forth: the angle grows by 0.04 per unit of frame delta and is
                // clamped and reversed at the limit. If MAX_ANGLE were 20 and the angle 19.9 with
                // direction 1, a delta of 5 gives 20.1, which is clamped to 20 and the direction
                // becomes -1.
                this.angle += this.direction * 0.04f * FrameTimer.getFrameDelta();
                if (Math.abs(this.angle) > Collectable.MAX_ANGLE) {
                    this.angle = Collectable.MAX_ANGLE * this.direction;
                    this.direction = -this.direction;
                    break;
                }
                break;
            }
            case 3: {
                // Tells the container first, then clears its pending reference if it points here,
                // then removes the item from the list.
                this.container.onItemCollected(this);
                final CityManager container = this.container;
                Log2.debug("Removing collectable");
                if (this == container.pendingCollectable) {
                    container.pendingCollectable = null;
                }
                container.collectables.removeElement(this);
                break;
            }
        }
        super.sprite.advance(FrameTimer.getFrameDelta());
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; ++i) {
                this.parts[i].advance(FrameTimer.getFrameDelta());
            }
        }
    }
    
    /**
     * Draws nothing in state 3. Otherwise the parts and the main sprite go at the same zoomed
     * screen point, with the main sprite scaled by speed and rotated by angle.
     */
    @Override
    public final void drawState() {
        if (this.state2 != 3) {
            // The camera comes from the balance-package CityManager; the world position is shifted
            // by the camera origin and then scaled by zoom.
            final Camera cityState = com.solsatra.android.GAND.balance.CityManager.getCityState();
            final int n = cityState.scaleByZoom(this.getX() - cityState.worldToScreenX(0));
            final int n2 = cityState.scaleByZoom(this.getY() - cityState.worldToScreenY(0));
            // The global render scale is set to 100 for these draws and restored afterwards, so
            // other drawing is not affected.
            final float savedScale = Log2.getRenderScale();
            Log2.setRenderScale(100.0f);
            if (this.parts != null) {
                for (int i = 0; i < 3; ++i) {
                    this.parts[i].setRotation(0.0f);
                    this.parts[i].setPosition(n, n2);
                    Log2.drawSprite(this.parts[i]);
                }
            }
            super.sprite.setScale(this.speed.value);
            super.sprite.setRotation(GLUtil.angleToRotation((int)this.angle));
            super.sprite.setPosition(n, n2);
            Log2.drawSprite(super.sprite);
            Log2.setRenderScale(savedScale);
        }
    }
    
    /**
     * True for ids of zero or more, the same test that gives an item parts, a catalog event and a
     * saved scale of 100.
     */
    public final boolean hasTarget() {
        return this.collectableId >= 0;
    }
    
    /**
     * Only landed items can be collected. When the container is in state 6, only items with id -3
     * are taken, with both flags false; in any other state every landed item is taken with both
     * flags true.
     */
    public final void collect() {
        if (this.container.state == 6) {
            if (this.state2 == 1 && this.collectableId == -3) {
                this.container.collectCollectable(this, false, false);
            }
        }
        else if (this.state2 == 1) {
            this.container.collectCollectable(this, true, true);
        }
    }
    
    /**
     * Only landed items respond to touches; the hit radius is the current scale, but never less
     * than 300.
     */
    @Override
    public final boolean containsPoint(final int n, final int n2) {
        return this.state2 == 1 && super.containsPointScaled(n, n2, Math.max((int)this.speed.value, 300));
    }
    
    static {
        // MAX_ANGLE and the throw distances and heights are scaled to the screen once, when the
        // class loads; layoutSprites and updateState read them.
        PART_OFFSETS = new int[] { 0, 1, 2 };
        MAX_ANGLE = Log2.scale(20);
        MIN_DIST = Log2.scaleX(50);
        MAX_DIST = Log2.scaleX(60);
        DIST_RANGE = Collectable.MAX_DIST - Collectable.MIN_DIST;
        MIN_HEIGHT = Log2.scaleY(50);
        MAX_HEIGHT = Log2.scaleY(60);
        HEIGHT_FACTOR = Log2.scaleY(80);
    }

    /**
     * Aliases for the methods above: getPalette and getIconValue both return getGroup.
     */
    public final int getScreenX() { return getX(); }
    public final int getScreenY() { return getY(); }
    public final void update() { updateState(); }
    public static int getSpriteId(final int n) { return getSizeClass(n); }
    public static int getAnimation(final int n) { return getImageIndex(n); }
    public static int getPalette(final int n) { return getGroup(n); }
    public static int getIconFrame(final int n) { return getFrame(n); }
    public static int getIconValue(final int n) { return getGroup(n); }
    public static int getItemVariant(final int n) { return getVariant(n); }
}
