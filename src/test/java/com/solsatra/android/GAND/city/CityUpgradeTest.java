package com.solsatra.android.GAND.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.screens.Button2;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.PurchaseScreen2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.android.GAND.screens.UpgradeScreen;
import com.solsatra.gllib.test.MidletRunner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Job 6 from the city: an expansion (fog) bought with taps at its price, and the building upgrade with its rules; a
 * visit to the currency shop that buys nothing changes nothing.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CityUpgradeTest {
    /**
     * Resource indices for Inventory. Both purchases are paid in MAGIC; GEMS is only read, to show
     * that a refused upgrade leaves it unchanged.
     */
    private static final int MAGIC = 1, GEMS = 2;


    /** The finger held on a point of the city for the given frames, then lifted. */
    private static void press(GameRun run, int worldX, int worldY, int frames) {
        // A world point becomes a view pixel in two steps. The camera offset scaled by zoom gives
        // a game-screen pixel, then Canvas scale and translate map it onto the Android view. With
        // posX 1000, a zoom that leaves values unchanged, scaleX 1 and translateX 0, world x 1100
        // lands at 100.
        Camera cam = com.solsatra.android.GAND.balance.CityManager.getCityState();
        CanvasView view = (CanvasView) Canvas.current.getView();
        float x = cam.scaleByZoom(worldX - cam.posX) * Canvas.scaleX + Canvas.translateX;
        float y = cam.scaleByZoom(worldY - cam.posY) * Canvas.scaleY + Canvas.translateY;
        // Down and up share one down time, so the view reads them as one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The hold lasts as many frames as the finger stays down. The up event's time is taken
        // after them.
        run.frames(frames);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Two frames let the game handle the release before the caller checks state.
        run.frames(2);
    }

    private static void tapButton(GameRun run, GUILayer layer, int index) {
        int[] r = new int[4];
        // The rectangle comes back as left, top, right, bottom, offset by the layer's position.
        // For 100,200,300,260 the tap lands at 200,230.
        layer.getComponent(index).getRectOnGui(r, (int) layer.bounds.x, (int) layer.bounds.y);
        run.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    private static CityBuilding find(int category, int id) {
        for (Object o : com.solsatra.android.GAND.balance.CityManager.getCurrentCity().entities) {
            if (o instanceof CityBuilding && ((CityBuilding) o).category == category && ((CityBuilding) o).buildingId == id) {
                return (CityBuilding) o;
            }
        }
        // Null when the current city has no building of that category and id.
        return null;
    }

    @Test
    public void expansionBoughtAndBuildingUpgraded() {
        GameRun run = GameRun.inCity();
        // Waits up to 300 frames for the tutorial text (layer 120) to show.
        run.until(() -> ScreenManager.getLayer(120).active, 300);
        run.frames(30);
        // The first quest's tutorial text is read (tapped away); its reward and the achievement it
        // completes are closed with the back key.
        run.tap(640, 360);
        run.frames(20);
        // No more than five back presses, and none once nothing is open.
        for (int n = 0; n < 5 && !ScreenManager.isStackIdle(); n++) {
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(15);
        }

        // Job 6, expansion: a tap on the fog tile opens its purchase screen, which shows its price (table 56, by the
        // fog's row). Too poor, the purchase is refused and the currency shop opens; closed, nothing is paid.
        CityBuilding fog = find(2, 0);
        assertTrue(fog.getState() instanceof FogRubState);
        int price = 100;
        // One short of the price, so the refusal path runs.
        Inventory.setResourceAmount(MAGIC, price - 1); // the player has spent his magic (no quicker path)
        run.tapCity(1100, 645);
        PurchaseScreen2 purchase = PurchaseScreen2.getInstance();
        assertTrue("the fog tile's purchase screen opens", purchase.active);
        assertTrue(purchase.item == fog);
        assertEquals("its price shows", "100", caption(purchase.getComponent(6)));
        tapButton(run, purchase, 6);
        assertTrue("too poor: the currency shop opens", run.until(() -> ShopState.getInstance().active, 30));
        // Checked while the shop is still open: opening it takes nothing.
        assertEquals(price - 1, Inventory.getResourceAmount(MAGIC));
        closeShop(run);
        assertFalse("nothing bought", fog.isActive);
        assertEquals(price - 1, Inventory.getResourceAmount(MAGIC));

        // With the price in hand the same taps buy it: the price is paid in magic and the clearing starts.
        Inventory.setResourceAmount(MAGIC, price + 20);
        run.tapCity(1100, 645);
        assertTrue(purchase.active);
        tapButton(run, purchase, 6);
        // Frames for the purchase screen to close and the purchase to apply.
        run.frames(5);
        assertFalse(purchase.active);
        assertTrue("the bought fog can be cleared", fog.isActive);
        // 120 held minus the price of 100 leaves 20.
        assertEquals("its price is paid", 20, Inventory.getResourceAmount(MAGIC));
        // Held under the finger for 1.5 s the fog clears, blinks and leaves the city.
        press(run, 1100, 645, 55);
        assertTrue(fog.isHighlighted);
        // Waits up to 150 frames for the fog to leave the city's entity list.
        assertTrue(run.until(() -> !com.solsatra.android.GAND.balance.CityManager.getCurrentCity().entities.contains(fog), 150));
        for (int n = 0; n < 5 && !ScreenManager.isStackIdle(); n++) {
            run.key(KeyEvent.KEYCODE_BACK); // the achievement notice the clearing brings
            run.frames(15);
        }

        // Job 6, upgrade, through the building menu's header (UpgradeScreen; its button 36 runs CityBuilding.tryUpgrade).
        // The new player's city is the intro city (map 2), whose map buildings keep the state CityBuilding.create gives
        // them (CityManager.loadBuilding, load mode 2): the hall waits in IdleState2, whose tap opens no menu, so no
        // tap reaches its header; ScreensJobTest reaches the header by taps on a built attraction.
        CityBuilding hall = find(0, 0);
        // The header is driven directly: layoutItems fills it for the hall, as opening the menu
        // would.
        UpgradeScreen header = (UpgradeScreen) UpgradeScreen.getInstance().setFocusable(true);
        header.layoutItems(hall);
        // Player level 1 is below the level the next tier asks (table 0, column 29): only the level message shows.
        assertFalse(header.getElement(36).isVisible());
        assertTrue(header.getElement(14).isVisible());
        // Too poor: the upgrade is refused and the currency shop opens; closed without buying, nothing changes.
        int cost = hall.getUpgradeCost(0);
        Inventory.setResourceAmount(MAGIC, cost - 1);
        // Recorded so that both the refusal and the upgrade can be shown to leave gems alone.
        int gems = Inventory.getResourceAmount(GEMS);
        header.onCommand(36);
        assertTrue("too poor: the currency shop opens", run.until(() -> ShopState.getInstance().active, 30));
        closeShop(run);
        assertEquals("not upgraded", 0, TimeUtil.getLevel(hall.levelIndex));
        assertFalse(hall.getState() instanceof UpgradeState);
        assertEquals("nothing paid", cost - 1, Inventory.getResourceAmount(MAGIC));
        assertEquals("nor given", gems, Inventory.getResourceAmount(GEMS));
        // With the price in hand the same command upgrades it one level, paid in magic (the table's currency).
        Inventory.setResourceAmount(MAGIC, cost + 5);
        header.onCommand(36);
        // Two frames for the upgrade to start before its state is checked.
        run.frames(2);
        assertEquals(1, TimeUtil.getLevel(hall.levelIndex));
        assertTrue(hall.getState() instanceof UpgradeState);
        // cost + 5 held, minus cost, leaves 5.
        assertEquals("the price is paid in magic", 5, Inventory.getResourceAmount(MAGIC));
        assertEquals(gems, Inventory.getResourceAmount(GEMS));
    }

    /** The currency shop, its list at rest where the layout puts it (slot 79), closed with its close button. */
    private static void closeShop(GameRun run) {
        ShopState shop = ShopState.getInstance();
        // Layer 9 has to be gone before the shop's list is checked.
        run.until(() -> !ScreenManager.getLayer(9).active, 100);
        // The close tap waits until the list rests at y 140, so element 4 is tapped where it is
        // drawn.
        assertTrue("its list comes to rest on screen", run.until(() -> shop.isIdle() && shop.getScrollPane(7).bounds.y == 140, 100));
        // Twenty more frames and a second check show 140 is its resting place and not a point it
        // slides through.
        run.frames(20);
        assertEquals(140, (int) shop.getScrollPane(7).bounds.y);
        run.tapElement(shop, 4);
        assertTrue(run.until(() -> !shop.active, 60));
    }

    private static String caption(Button2 button) {
        try {
            // getText is read through reflection with access forced. Any reflection failure ends
            // the test as an AssertionError.
            java.lang.reflect.Method m = Button2.class.getDeclaredMethod("getText");
            m.setAccessible(true);
            return (String) m.invoke(button);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
