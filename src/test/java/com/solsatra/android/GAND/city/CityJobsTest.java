package com.solsatra.android.GAND.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.EmitterEffect;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.screens.Button2;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.LevelInfoPanel;
import com.solsatra.android.GAND.screens.LevelSelectScreen2;
import com.solsatra.android.GAND.screens.QuestRewardDialog;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.ScrollPane;
import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.gllib.test.MidletRunner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * City jobs (issue 10) in one city the way a player reaches it (one game run: the game keeps its state in statics):
 * job 3 pan, zoom and select; job 4 buy, cancel, refused purchase, place (an attraction, a decoration); job 6 a bought building moved, refused on
 * an occupied tile, and a built one stored; job 5 speed-up, production, collection, XP and the level-up; job 9 the
 * achievements attractions and decorations owned.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CityJobsTest {
    @Test
    public void cityJobs() {
        GameRun run = GameRun.inCity();
        dismissPopups(run);
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        panAndZoom(run, city);
        CityBuilding bought = buyAndPlace(run, city);
        produceCollectAndLevelUp(run, city, bought);
        store(run, city, bought);
        decorate(run, city);
    }

    /**
     * Job 3: the player drags the map to pan it and spreads two fingers to zoom in, taps the city hall and the
     * character to select them, and zooms further in: the zoom stops at its upper limit (150 %), and out to its lower
     * one (55 %); a pinch from there keeps the city point between the fingers under them, and a drag the point under
     * the finger.
     */
    private static void panAndZoom(GameRun run, CityManager city) {
        Camera cam = com.solsatra.android.GAND.balance.CityManager.getCityState();
        drag(run, 1100, 650, 500, 50);
        assertTrue("a drag pans the view with the finger: " + cam.posX + "," + cam.posY, cam.posX >= 600 && cam.posY >= 550);
        pinch(run, 100, 300);
        assertTrue("spreading two fingers zooms in: " + cam.zoomPercent, cam.zoomPercent > 100 && cam.zoomPercent < 150);
        for (Object o : new java.util.Vector<Object>(city.entities)) {
            if (o instanceof Pedestrian || o instanceof CityBuilding && ((CityBuilding) o).category == 0) {
                int[] p = onScreen(city, (Actor) o);
                assertNotNull(o.getClass().getSimpleName() + " is on screen", p);
                long t = SystemClock.uptimeMillis();
                touch(MotionEvent.ACTION_DOWN, new float[][] {{p[0], p[1]}}, t);
                touch(MotionEvent.ACTION_UP, new float[][] {{p[0], p[1]}}, t);
                run.frames(5);
                assertSame("a tap selects the " + o.getClass().getSimpleName(), o, touched());
            }
        }
        pinch(run, 50, 600);
        assertEquals("the zoom stops at 150 %", 150, cam.zoomPercent);
        pinch(run, 620, 10);
        assertEquals("and at 55 %", 55, cam.zoomPercent);
        // From there, spreading the fingers keeps the city point between them under them.
        int wx = cam.posX + 640 * 100 / cam.zoomPercent, wy = cam.posY + 360 * 100 / cam.zoomPercent;
        pinch(run, 100, 300);
        assertTrue(cam.zoomPercent > 55);
        int wx2 = cam.posX + 640 * 100 / cam.zoomPercent, wy2 = cam.posY + 360 * 100 / cam.zoomPercent;
        assertTrue("the point under the fingers stays: " + wx + "," + wy + " -> " + wx2 + "," + wy2,
                Math.abs(wx2 - wx) <= 2 && Math.abs(wy2 - wy) <= 2);
        // A drag from the zoomed view moves the city with the finger: the point under it stays under it.
        int zoom = cam.zoomPercent;
        int dx = cam.posX + 900 * 100 / zoom, dy = cam.posY + 500 * 100 / zoom;
        long t0 = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, new float[][] {{900, 500}}, t0);
        run.frames(2);
        for (int k = 1; k <= 8; k++) {
            touch(MotionEvent.ACTION_MOVE, new float[][] {{900 - 50 * k, 500 - 25 * k}}, t0);
            run.frames(1);
        }
        int dx2 = cam.posX + 500 * 100 / zoom, dy2 = cam.posY + 300 * 100 / zoom;
        touch(MotionEvent.ACTION_UP, new float[][] {{500, 300}}, t0);
        run.frames(2);
        assertTrue("the point under the finger follows it: " + dx + "," + dy + " -> " + dx2 + "," + dy2,
                Math.abs(dx2 - dx) <= 2 && Math.abs(dy2 - dy) <= 2);
        cam.setState(0, 0, 100); // the view as the city opened, for the jobs that follow
    }

    /** The actor the city's last tap went to. */
    private static Object touched() {
        try {
            java.lang.reflect.Field f = CityManager.class.getDeclaredField("touchedObject");
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Job 4: the player opens the build store from the HUD, buys attraction 1 (the one quest 2 asks for) and cancels
     * the placement (back to the store); buys it again and confirms with too little magic (refused: the currency shop
     * opens; back from it, the placement buttons are there). Job 6: picks the bought building up and drops it on the city hall (the confirm button is off there),
     * moves it to free ground and confirms: the price is paid in magic and the construction starts there.
     */
    private static CityBuilding buyAndPlace(GameRun run, CityManager city) {
        CityBuilding cancelled = startPurchase(run, city, 1);
        tapButton(run, EditHud.getInstance(), 3);
        run.frames(10);
        assertFalse("cancel takes the building off the map", city.entities.contains(cancelled));
        assertTrue("and returns to the store", StorePanel.getInstance().active && StorePanel.getInstance().state != 2);

        CityBuilding bought = startPurchase(run, city, 1);
        int price = ShopManager.getPrice(0, ShopManager.findIndexByItemId(0, 1));
        assertEquals("attraction 1 costs its table price", 10, price);
        int magic = Inventory.getAmount(1);
        Inventory.setResourceAmount(1, price - 1);
        tapButton(run, EditHud.getInstance(), 2);
        run.frames(10);
        assertEquals("too poor: nothing is paid", price - 1, Inventory.getAmount(1));
        assertTrue("the building is not placed", bought.state instanceof DragState);
        assertTrue("the currency shop opens instead", ShopState.getInstance().active);
        run.key(KeyEvent.KEYCODE_BACK);
        run.frames(10);
        assertFalse(ShopState.getInstance().active);
        assertTrue("back from the shop, the building still waits", bought.state instanceof DragState && city.entities.contains(bought));
        assertTrue("with its placement buttons", EditHud.getInstance().active && EditHud.getInstance().isVisible()
                && EditHud.getInstance().selectedBlock == bought);
        Inventory.setResourceAmount(1, magic);

        // Job 6: the bought building waits on the map; a tap picks it up, a drag moves it.
        int[] from = footprint(city, bought);
        int x0 = bought.getX(), y0 = bought.getY();
        int[] free = {from[0] + 150, from[1] + 80};
        run.tap(from[0], from[1]);
        assertTrue("a tap picks the bought building up", bought.state instanceof TurnState);
        drag(run, from[0], from[1], free[0], free[1]);
        assertTrue("moved onto free ground it can be placed", bought.state instanceof DragState);
        int[] hall = footprint(city, find(city, 0, 0));
        run.tap(free[0], free[1]);
        drag(run, free[0], free[1], hall[0] + 300, hall[1]); // its wide ground then covers the hall's
        assertTrue("on the city hall's ground it cannot be placed", bought.state instanceof PanelState);
        assertFalse("the confirm button is off there", EditHud.getInstance().getButton(2).isEnabled());
        int[] at = footprint(city, bought);
        run.tap(at[0], at[1]);
        drag(run, at[0], at[1], free[0], free[1]);
        assertTrue("back on free ground", bought.state instanceof DragState);
        int x1 = bought.getX(), y1 = bought.getY();
        assertTrue("away from where it was bought", x1 != x0 || y1 != y0);
        int[] ok = buttonCentre(EditHud.getInstance(), 2);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, new float[][] {{ok[0], ok[1]}}, t);
        run.frames(1);
        touch(MotionEvent.ACTION_UP, new float[][] {{ok[0], ok[1]}}, t);
        run.frames(1);
        // Placing it completes quest 2, whose reward dialog pays its magic in the same frame.
        QuestRewardDialog reward = (QuestRewardDialog) ScreenManager.getLayer(21);
        int rewarded = reward.active ? TimeUtil.unrotateInt(reward.magicCount) : 0;
        assertEquals("the price is paid in magic", magic - price + rewarded, Inventory.getAmount(1));
        assertTrue("the building is placed and its construction starts", bought.state instanceof CountdownState2);
        assertEquals("where it was moved", x1 + "," + y1, bought.getX() + "," + bought.getY());
        closePopups(run, new int[][] {{21, 14}, {145, 8}});
        return bought;
    }

    /**
     * Job 5: the player speeds up the construction with gems, taps the attraction to reveal it, lets it produce, taps
     * it to collect and taps the magic and XP it drops: the XP raises the player to level 2, whose screen shows and
     * whose reward is paid.
     */
    private static void produceCollectAndLevelUp(GameRun run, CityManager city, CityBuilding built) {
        int gems = Inventory.getAmount(2);
        tapBuilding(run, city, built);
        GUILayer speedUp = ScreenManager.getLayer(45);
        assertTrue("a tap on a building under construction offers the speed-up", speedUp.active);
        tapButton(run, speedUp, 1);
        assertTrue("the speed-up is paid in gems", Inventory.getAmount(2) < gems);
        assertTrue("and the construction is done", built.state instanceof FogRevealState);
        assertEquals("attractions owned: none yet", 0, TaskTracker.get().getLevelOf(2));

        tapBuilding(run, city, built);
        assertTrue("a tap reveals it and it starts producing", run.until(() -> built.state instanceof ProducingState, 300));
        assertEquals("attractions owned (achievement group 2) counts it", 1, TaskTracker.get().getLevelOf(2));
        assertTrue("production completes", run.until(() -> built.state instanceof QueueWaitState, 300));
        int magic = Inventory.getAmount(1);
        assertEquals("the player is at level 1", 1, LevelManager.getNextLevel());
        int xp = 20 - 3; // 3 XP short of level 2 (table 10 row 0)
        Inventory.setResourceAmount(0, xp);
        gems = Inventory.getAmount(2);
        collect(run, city, built);
        assertEquals("the XP it produced is collected", xp + 3, Inventory.getAmount(0)); // table 0 column 13
        assertEquals("and raises the player to level 2", 2, LevelManager.getNextLevel());
        // The level screen waits in the queue while another popup (the rating prompt, a notice) is up.
        for (int n = 0; n < 150 && !LevelSelectScreen2.getInstance().active; n++) {
            if (ScreenManager.getLayer(136).active || ScreenManager.getLayer(145).active) {
                run.key(KeyEvent.KEYCODE_BACK);
            }
            run.frames(1);
        }
        assertTrue("whose screen shows", LevelSelectScreen2.getInstance().active);
        assertEquals("the magic it produced and the level's reward are paid",
                magic + 15 + LevelSelectScreen2.getTrophyCount(2), Inventory.getAmount(1)); // table 0 column 12, table 10
        assertEquals(gems + LevelSelectScreen2.getMedalCount(2), Inventory.getAmount(2));
        for (int n = 0; n < 5 && !ScreenManager.isStackIdle(); n++) {
            run.key(KeyEvent.KEYCODE_BACK); // the level screen, then the rating prompt it opens
            run.frames(15);
        }
        assertFalse(LevelSelectScreen2.getInstance().active);
    }

    /**
     * Job 6: the player holds a finger on the built attraction until it lifts and stores it with the edit HUD's store
     * button: it leaves the city and waits in the storage, from which the store places it again.
     */
    private static void store(GameRun run, CityManager city, CityBuilding built) {
        // Its production runs 5 s of the clock, and one that ends under the held finger ends the press (a finished
        // production is not lifted): the player lets the running one end, collects it and holds the building at the
        // start of the next (the drops wait on the map).
        assertTrue("its production ends", run.until(() -> built.state instanceof QueueWaitState, 300));
        closePopups(run, new int[][] {{145, 8}, {21, 14}});
        tapBuilding(run, city, built);
        closePopups(run, new int[][] {{145, 8}, {21, 14}}); // quest 5's reward, for its second collection
        assertTrue("producing: " + built.state, built.state instanceof ProducingState && built.getRemainingMillis() >= 2000);
        int[] p = onScreen(city, built);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, new float[][] {{p[0], p[1]}}, t);
        assertTrue("held, the building lifts", run.until(() -> built.state instanceof TurnState, 60));
        touch(MotionEvent.ACTION_UP, new float[][] {{p[0], p[1]}}, t);
        run.frames(3);
        assertTrue("the edit HUD offers to store it", EditHud.getInstance().active && EditHud.getInstance().getButton(4).isVisible());
        tapButton(run, EditHud.getInstance(), 4);
        run.frames(5);
        assertTrue("it is stored", built.state instanceof BuildingStateStoring);
        int slot = ShopManager.findBuildingIndex(0, 1);
        assertTrue("and kept in the storage", slot >= 0 && ShopManager.getBuildingCount(slot) == 1);
        assertTrue("it leaves the city", run.until(() -> !city.entities.contains(built), 90));

        // The store's storage tab lists it; placed again from there, it produces and leaves the storage.
        closePopups(run, new int[][] {{145, 8}, {21, 14}});
        tapButton(run, QuickHud.getInstance(), 12);
        run.frames(30);
        tapButton(run, StorePanel.getInstance(), 9);
        listOnScreen(run);
        LevelInfoPanel card = GameRun.storeCard(1);
        assertNotNull("the storage tab lists it", card);
        run.tapCard(card, 5);
        run.frames(10);
        CityBuilding back = city.getBuilding();
        assertTrue("it is placed like a bought one", back != null && back.state instanceof DragState);
        drag(run, 1000, 600, 400, 400);
        tapButton(run, EditHud.getInstance(), 2);
        run.frames(10);
        assertTrue("placed again, it is back in production (its stored time counts)", city.entities.contains(back)
                && (back.state instanceof ProducingState || back.state instanceof QueueWaitState));
        assertEquals("and is out of the storage", -1, ShopManager.findBuildingIndex(0, 1));
    }

    /**
     * Job 4 for a decoration, and achievement decorations owned (group 3), which counts the decorations the city holds
     * whenever its park points change (Inventory -> CityManager.updateCities), as attractions owned (group 2) does:
     * the player opens the store's decoration tab, buys decoration 1 (quest 2 put it on sale) with its card's buy
     * button and confirms it on free ground: its table price is paid in magic and one fewer may be bought.
     */
    private static void decorate(GameRun run, CityManager city) {
        assertEquals(0, TaskTracker.get().getLevelOf(3));
        closePopups(run, new int[][] {{145, 8}, {21, 14}});
        tapButton(run, QuickHud.getInstance(), 12);
        run.frames(30);
        tapButton(run, StorePanel.getInstance(), 8);
        listOnScreen(run);
        LevelInfoPanel card = GameRun.storeCard(1);
        assertNotNull("the decoration tab lists decoration 1", card);
        int left = city.getAvailableCount(1, 1), magic = Inventory.getAmount(1);
        assertTrue("it may be bought", left > 0);
        run.tapCard(card, 5);
        run.frames(10);
        CityBuilding deco = city.getBuilding();
        assertTrue("its buy button starts the placement", deco != null && deco.category == 1 && deco.state instanceof DragState);
        drag(run, 1000, 600, 400, 400);
        tapButton(run, EditHud.getInstance(), 2);
        run.frames(10);
        assertTrue("it is placed", city.entities.contains(deco) && !(deco.state instanceof DragState));
        assertEquals("its price is paid in magic", magic - 15, Inventory.getAmount(1)); // table 1 column 3
        assertEquals("one fewer may be bought", left - 1, city.getAvailableCount(1, 1));
        assertEquals("decorations owned counts it", 1, TaskTracker.get().getLevelOf(3));
    }

    /**
     * Collects a finished production: taps the building, then the magic and XP drops it leaves; the dialogs this may
     * bring (an achievement's notice, a quest's reward) are closed.
     */
    private static void collect(GameRun run, CityManager city, CityBuilding built) {
        for (int k = 0; k < 3 && built.state instanceof QueueWaitState; k++) {
            closePopups(run, new int[][] {{145, 8}, {21, 14}});
            tapBuilding(run, city, built);
        }
        run.frames(30);
        closePopups(run, new int[][] {{145, 8}, {21, 14}});
        collectDrops(run, city);
    }

    /** Taps the magic and XP drops lying on the map (one tap collects a drop and the others of its group). */
    private static void collectDrops(GameRun run, CityManager city) {
        for (int k = 0; k < 5; k++) {
            boolean left = false;
            for (Object o : new java.util.Vector<Object>(city.collectables)) {
                Collectable drop = (Collectable) o;
                left |= drop.collectableId == -1 || drop.collectableId == -2;
                int[] p = left && drop.state2 == 1 ? onScreen(city, drop) : null; // landed
                if (p != null) {
                    run.tap(p[0], p[1]);
                    break;
                }
            }
            if (!left) {
                return;
            }
            run.frames(30);
        }
    }

    private static CityBuilding find(CityManager city, int category, int id) {
        for (Object o : city.entities) {
            if (o instanceof CityBuilding && ((CityBuilding) o).category == category && ((CityBuilding) o).buildingId == id) {
                return (CityBuilding) o;
            }
        }
        return null;
    }

    /** The screen point over the middle of a building's ground tiles (where the city looks for the building to move). */
    private static int[] footprint(CityManager city, CityBuilding b) {
        float dx = b.getX() - city.grid.bounds.x, dy = (b.getY() - city.grid.bounds.y) * 2f;
        int c = (int) Math.floor((dx - dy) / 128f) + b.getWidthTiles() / 2;
        int r = (int) Math.floor((dx + dy) / 128f) + b.getHeightTiles() / 2;
        return new int[] {toScreenX(city, (int) city.grid.bounds.x + 64 * (c + r) + 64), toScreenY(city, (int) city.grid.bounds.y + 32 * (r - c))};
    }

    private static void tapBuilding(GameRun run, CityManager city, CityBuilding b) {
        int[] p = onScreen(city, b);
        assertNotNull("the building is on screen", p);
        run.tap(p[0], p[1]);
        run.frames(5);
    }

    private static int toScreenX(CityManager city, int x) {
        return (x - city.camera.getViewX()) * city.camera.zoomPercent / 100;
    }

    private static int toScreenY(CityManager city, int y) {
        return (y - city.camera.getViewY()) * city.camera.zoomPercent / 100;
    }

    private static void closePopups(GameRun run, int[][] closers) {
        for (int quiet = 0; quiet < 30; quiet++) {
            for (int[] c : closers) {
                GUILayer layer = ScreenManager.getLayer(c[0]);
                if (layer.active) {
                    run.frames(10);
                    tapButton(run, layer, c[1]);
                    run.frames(10);
                    quiet = 0;
                }
            }
            run.frames(1);
        }
    }

    /** A screen point on the actor (its own hit test) that no HUD button covers, or null. */
    private static int[] onScreen(CityManager city, Actor a) {
        int[] r = a.getWorldRect(null, true);
        int cx = toScreenX(city, r[0] + r[2] / 2), cy = toScreenY(city, r[1] + r[3] / 2);
        if (a instanceof Pedestrian && cx > 20 && cy > 20 && cx < 1260 && cy < 700 && !onButton(cx, cy)) {
            return new int[] {cx, cy}; // a walking character: its middle
        }
        for (int wy = r[1] - 100; wy <= r[1] + r[3] + 40; wy += 4) {
            for (int wx = r[0] - 100; wx <= r[0] + r[2] + 100; wx += 4) {
                int sx = toScreenX(city, wx), sy = toScreenY(city, wy);
                boolean hit = a instanceof CityBuilding ? ((CityBuilding) a).contains(wx, wy)
                        : a instanceof Pedestrian ? ((Pedestrian) a).contains(wx, wy) : ((Collectable) a).containsPoint(wx, wy);
                if (hit && sx > 20 && sy > 20 && sx < 1260 && sy < 700 && !onButton(sx, sy)) {
                    return new int[] {sx, sy};
                }
            }
        }
        return null;
    }

    private static boolean onButton(int x, int y) {
        for (int id = 0; id < 169; id++) {
            GUILayer l = ScreenManager.getLayer(id);
            if (l == null || !l.active) {
                continue;
            }
            for (int k = 0; k < l.getElementCount(); k++) {
                if (l.getElement(k) instanceof Button2 && l.getElement(k).isVisible()) {
                    int[] r = new int[4];
                    l.getComponent(k).getRectOnGui(r, (int) l.bounds.x, (int) l.bounds.y);
                    if (x >= r[0] - 12 && x <= r[2] + 12 && y >= r[1] - 12 && y <= r[3] + 12) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static CityBuilding startPurchase(GameRun run, CityManager city, int itemId) {
        if (!StorePanel.getInstance().active || StorePanel.getInstance().state == 2) {
            tapButton(run, QuickHud.getInstance(), 12);
            run.frames(30);
        }
        assertTrue("the HUD's store button opens the build store", StorePanel.getInstance().active);
        listOnScreen(run);
        LevelInfoPanel card = GameRun.storeCard(itemId);
        assertNotNull("the store lists attraction " + itemId, card);
        run.tapCard(card, 5);
        run.frames(10);
        CityBuilding bought = city.getBuilding();
        assertNotNull("buying starts the placement", bought);
        assertTrue(bought.state instanceof DragState);
        assertTrue("the placement HUD shows", EditHud.getInstance().active);
        drag(run, 1000, 600, 400, 400); // the player pans until the HUD beside the building is on screen
        return bought;
    }

    /** The store's list (its scroll pane) comes to rest where the layout puts it, inside the screen (gui.txt, slot 25). */
    private static void listOnScreen(GameRun run) {
        StorePanel store = StorePanel.getInstance();
        ScrollPane list = store.getScrollPane(4);
        assertTrue("the store's list comes to rest on screen: " + list.bounds.y,
                run.until(() -> store.isIdle() && store.bounds.y + list.bounds.y == 300, 100));
        run.frames(10);
        assertEquals("and stays", 300, (int) (store.bounds.y + list.bounds.y));
        assertTrue(store.bounds.x + list.bounds.x >= 0 && store.bounds.x + list.bounds.x + list.getWidth() <= 1280);
    }

    /** Popups the start of the game opens: the first quest's store, its reward, an achievement's detail. */
    private static void dismissPopups(GameRun run) {
        assertTrue("the first quest opens the build store", run.until(() -> StorePanel.getInstance().active, 300));
        closePopups(run, new int[][] {{25, 5}, {21, 14}, {145, 8}});
    }

    // ---- the player's gestures, fed through the view ----

    /** Taps the middle of a layer's button through the view. */
    private static void tapButton(GameRun run, GUILayer layer, int index) {
        int[] c = buttonCentre(layer, index);
        run.tap(c[0], c[1]);
    }

    private static int[] buttonCentre(GUILayer layer, int index) {
        int[] r = new int[4];
        layer.getComponent(index).getRectOnGui(r, (int) layer.bounds.x, (int) layer.bounds.y);
        return new int[] {(r[0] + r[2]) / 2, (r[1] + r[3]) / 2};
    }

    /** Find 33: a spawn table set up starts its sequence of steps for the key its entries were built for (6). */
    @Test
    public void spawnTableStartsItsSequence() {
        SpawnTable table = new SpawnTable();
        table.setup();
        table.startSequence(6, true);
        assertNotNull(table.current);
        assertEquals(84, table.current.soundId);
    }

    private static void touch(int action, float[][] pts, long t0) {
        CanvasView view = (CanvasView) Canvas.current.getView();
        int n = pts.length;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int k = 0; k < n; k++) {
            pp[k] = new MotionEvent.PointerProperties();
            pp[k].id = k;
            pc[k] = new MotionEvent.PointerCoords();
            pc[k].x = pts[k][0] * Canvas.scaleX + Canvas.translateX;
            pc[k].y = pts[k][1] * Canvas.scaleY + Canvas.translateY;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void drag(GameRun run, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, new float[][] {{x0, y0}}, t);
        run.frames(2);
        for (int k = 1; k <= 8; k++) {
            touch(MotionEvent.ACTION_MOVE, new float[][] {{x0 + (x1 - x0) * k / 8, y0 + (y1 - y0) * k / 8}}, t);
            run.frames(1);
        }
        touch(MotionEvent.ACTION_UP, new float[][] {{x1, y1}}, t);
        run.frames(2);
    }

    private static void pinch(GameRun run, int from, int to) {
        long t = SystemClock.uptimeMillis();
        int cx = 640, cy = 360;
        int second = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, new float[][] {{cx - from, cy}}, t);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << second), new float[][] {{cx - from, cy}, {cx + from, cy}}, t);
        run.frames(2);
        for (int k = 1; k <= 8; k++) {
            int s = from + (to - from) * k / 8;
            touch(MotionEvent.ACTION_MOVE, new float[][] {{cx - s, cy}, {cx + s, cy}}, t);
            run.frames(1);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << second), new float[][] {{cx - to, cy}, {cx + to, cy}}, t);
        touch(MotionEvent.ACTION_UP, new float[][] {{cx - to, cy}}, t);
        run.frames(2);
    }

    /** An effect that spreads its particles evenly over a circle (shape 6) spawns them when it has one to three. */
    @Test
    public void evenCircleEffectSpawnsFewParticles() {
        for (int count = 1; count <= 3; count++) {
            EmitterEffect effect = new EmitterEffect();
            effect.shape = 6;
            effect.setParticleCount(count);
            effect.setBounds(0, 0, 40, 40);
            effect.launch(false);
            assertFalse(effect.finished);
            effect.stop();
        }
    }
}
