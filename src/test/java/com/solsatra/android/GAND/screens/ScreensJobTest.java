package com.solsatra.android.GAND.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.city.ProducingState;
import com.solsatra.android.GAND.city.QueueWaitState;
import com.solsatra.android.GAND.city.UpgradeState;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.gllib.test.MidletRunner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;

/**
 * Issue 6: the screens that no other job test reaches, opened the way the game opens them. The building menu (slot 35)
 * of a producing attraction: its residents tab (the upgrade header, UpgradeScreen), its info tab (TimedEventLayer),
 * the header's upgrade button (refused while too poor, then done) and its close button.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the building menu's test needs the first game of the class
public class ScreensJobTest {
    private static final int XP = 0, MAGIC = 1;

    @Test
    public void buildingMenuTabsUpgradeAndClose() {
        GameRun run = GameRun.inCity();
        assertTrue(run.until(() -> StorePanel.getInstance().active, 300));
        closePopups(run);
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        // The city's first visitor and its achievement notice, which would come over a tap of the player's.
        run.meetFirstVisitor();
        CityBuilding b = buyAndBuild(run, city);

        // A tap on it opens its menu on the residents tab: the upgrade header, whose price shows only from the player
        // level the next tier asks (2).
        ScreenManager2 menu = ScreenManager2.getInstance();
        for (int k = 0; k < 3 && !menu.active; k++) {
            tap(run, b); // a finished production is collected first
            run.frames(10);
        }
        assertTrue("the building menu opens", menu.active);
        assertEquals(ScreenManager2.MODE_DEFAULT, menu.mode);
        assertTrue(row(menu) instanceof UpgradeScreen);
        assertTrue(row(menu).getElement(14).isVisible() && !row(menu).getElement(36).isVisible());
        run.tapElement(menu, 4);
        assertEquals("the info tab", ScreenManager2.MODE_ALT, menu.mode);
        assertTrue(row(menu) instanceof TimedEventLayer);
        run.tapElement(menu, 3);
        assertEquals("back to the residents tab", ScreenManager2.MODE_DEFAULT, menu.mode);
        run.tapElement(menu, 5);
        assertFalse("the close button closes it", menu.active);

        // At level 2 the header shows the upgrade price (button 36) beside its label (13), both at their own heights.
        city.cityLoaded = true;
        Inventory.addResource(XP, 100);
        assertTrue(LevelManager.getNextLevel() >= 2);
        for (int i = 0; i < 6 && !ScreenManager.isStackIdle(); i++) {
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(15);
        }
        run.until(() -> !menuBlocked(), 200);
        // Its production (5 s of the clock) ends about now, and a tap on a finished production collects it: the player
        // waits for it, collects it, then opens the menu.
        assertTrue("its production ends", run.until(() -> b.getState() instanceof QueueWaitState, 300));
        tap(run, b);
        assertTrue("the tap collects it", b.getState() instanceof ProducingState);
        run.frames(10);
        tap(run, b);
        run.frames(10);
        assertTrue(menu.active);
        GUILayer header = row(menu);
        UpgradeScreen template = UpgradeScreen.getInstance();
        assertTrue(header.getElement(36).isVisible() && !header.getElement(14).isVisible());
        assertEquals(template.getLabel(13).bounds.y, header.getLabel(13).bounds.y, 0f);
        assertEquals(template.getComponent(36).bounds.y, header.getComponent(36).bounds.y, 0f);
        assertTrue(header.getComponent(36).bounds.x > header.getLabel(13).bounds.x);

        // Too poor, the upgrade is refused and the currency shop opens; with the price in hand, the menu opened again, a
        // tap on it starts the upgrade.
        int cost = b.getUpgradeCost(0);
        Inventory.setResourceAmount(MAGIC, cost - 1); // the magic spent elsewhere
        tapRow(run, menu, 36);
        assertEquals(0, TimeUtil.getLevel(b.levelIndex));
        assertTrue("the currency shop opens instead", run.until(() -> ShopState.getInstance().active, 30));
        run.until(() -> !ScreenManager.getLayer(9).active, 100);
        run.frames(20);
        run.tapElement(ShopState.getInstance(), 4);
        assertTrue(run.until(() -> !ShopState.getInstance().active, 60));
        assertEquals("the shop closed unpaid changes nothing", 0, TimeUtil.getLevel(b.levelIndex));
        Inventory.setResourceAmount(MAGIC, cost);
        for (int k = 0; k < 3 && !menu.active; k++) {
            tap(run, b); // a finished production is collected first
            run.frames(10);
        }
        assertTrue(menu.active);
        tapRow(run, menu, 36);
        assertEquals(1, TimeUtil.getLevel(b.levelIndex));
        assertTrue(b.getState() instanceof UpgradeState);
        assertFalse("the upgrade closes the menu", menu.active);
    }

    /**
     * Find 13: a label that scrolls its text sideways (draw mode 2, effect 3) scrolls a text wider than its box. The
     * shipped layouts have no such label, so the test gives a copy of a HUD label that mode and draws it frame by frame.
     */
    @Test
    public void scrollingLabelMovesLongText() throws Exception {
        GameRun run = GameRun.inCity();
        TextLabel label = (TextLabel) QuickHud.getInstance().getLabel(15).setFocusable(true);
        label.setValueAt(14, 3); // horizontal scrolling
        label.setValueAt(15, 60); // 60 pixels a second
        label.setMode(2);
        label.setTextOnly("A text that is a good deal wider than the box of its label");
        for (int i = 0; i < 10; i++) {
            run.frames(1);
            label.contains(0, 0);
        }
        java.lang.reflect.Field scrollX = TextLabel.class.getDeclaredField("scrollX");
        scrollX.setAccessible(true);
        assertTrue("the text scrolls", scrollX.getInt(label) != 0);
    }

    /**
     * Find 26: on a screen taller than 720 pixels the leaderboard's two tab buttons lie on the screen.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tallScreenLeaderboardTabs() {
        GameRun run = GameRun.inCity();
        int h = com.solsatra.gllib.GLLib.getScreenHeight();
        assertTrue(h > 720);
        ScreenManager.registerLayer(164);
        LeaderboardLayer.getInstance().activateLayer(true);
        run.frames(2);
        LeaderboardLayer board = LeaderboardLayer.getInstance();
        int[] r = new int[4];
        for (int i = 14; i <= 15; i++) {
            board.getComponent(i).getRectOnGui(r, (int) board.bounds.x, (int) board.bounds.y);
            assertTrue("tab " + i + " on the screen", r[1] >= 0 && r[1] < r[3] && r[3] <= h);
        }
        run.closeDialogs(); // the offline notice, then the leaderboard
    }

    /** Taps element i of the menu's list row where the player sees it: the row lies in the menu's scroll pane. */
    private static void tapRow(GameRun run, ScreenManager2 menu, int i) {
        ScrollPane pane = menu.getScrollPane(8);
        GUILayer row = row(menu);
        int[] r = new int[4];
        row.getComponent(i).getRectOnGui(r, (int) (pane.bounds.x + row.bounds.x), (int) (pane.bounds.y + row.bounds.y));
        run.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    private static GUILayer row(ScreenManager2 menu) {
        return ((ListContainer) menu.getScrollPane(8).content).getLayer(0);
    }

    private static boolean menuBlocked() {
        return ScreenManager.getLayer(31).active || ScreenManager.getLayer(136).active;
    }

    /** The tutorial's store, the first quest's reward and the achievement detail that the start of the game opens. */
    private static void closePopups(GameRun run) {
        for (int quiet = 0; quiet < 30; quiet++) {
            for (int[] c : new int[][] {{25, 5}, {21, 14}, {145, 8}}) {
                GUILayer layer = ScreenManager.getLayer(c[0]);
                if (layer.active) {
                    run.frames(10);
                    run.tapElement(layer, c[1]);
                    run.frames(10);
                    quiet = 0;
                }
            }
            run.frames(1);
        }
    }

    /** Attraction 1 bought in the build store, placed, its construction sped up with gems and revealed: it produces. */
    private static CityBuilding buyAndBuild(GameRun run, CityManager city) {
        run.tapElement(QuickHud.getInstance(), 12);
        run.frames(30);
        run.until(() -> StorePanel.getInstance().isIdle(), 100);
        run.frames(10);
        LevelInfoPanel card = GameRun.storeCard(1);
        assertNotNull(card);
        run.tapCard(card, 5);
        run.frames(10);
        CityBuilding b = city.getBuilding();
        drag(run, 1000, 600, 400, 400);
        run.tapElement(EditHud.getInstance(), 2);
        closePopups(run);
        tap(run, b);
        run.tapElement(ScreenManager.getLayer(45), 1);
        tap(run, b);
        assertTrue(run.until(() -> b.getState() instanceof ProducingState, 150));
        closePopups(run); // the achievement its reveal completes (attractions owned)
        return b;
    }

    /**
     * Taps the building where the player sees it uncovered: the city gives a tap to a visitor under the finger before
     * the building behind it (CityManager.handleTouch), and visitors walk over it, so the player taps a point of it
     * that no visitor covers, from its centre outwards.
     */
    private static void tap(GameRun run, CityBuilding b) {
        int[] r = b.getWorldRect(null, true), p = new int[2];
        assertTrue("a point of the building no visitor covers", run.until(() -> uncovered(b, r, p), 90));
        run.tapCity(p[0], p[1]);
        run.frames(5);
    }

    private static boolean uncovered(CityBuilding b, int[] r, int[] p) {
        int[] steps = {0, -1, 1, -2, 2};
        for (int dy : steps) {
            for (int dx : steps) {
                p[0] = r[0] + r[2] / 2 + dx * r[2] / 6;
                p[1] = r[1] + r[3] / 2 + dy * r[3] / 6;
                boolean free = b.containsPoint(p[0], p[1]);
                for (Object o : b.map.entities) {
                    // its rect half as large again: the visitor walks on before the game reads the tap
                    free &= !(o instanceof Pedestrian && ((Pedestrian) o).isNear(p[0], p[1], 150));
                }
                if (free) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void drag(GameRun run, int x0, int y0, int x1, int y1) {
        CanvasView view = (CanvasView) Canvas.current.getView();
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k <= 9; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int j = Math.min(k, 8);
            float x = (x0 + (x1 - x0) * j / 8) * Canvas.scaleX + Canvas.translateX;
            float y = (y0 + (y1 - y0) * j / 8) * Canvas.scaleY + Canvas.translateY;
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0));
            run.frames(k == 0 ? 2 : 1);
        }
    }
}
