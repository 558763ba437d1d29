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
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.PurchaseScreen2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.UpgradeScreen;
import com.solsatra.gllib.test.MidletRunner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Job 6 from the city: an expansion (fog) bought with a tap, and the building upgrade with its rules. */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CityUpgradeTest {


    /** The finger held on a point of the city for the given frames, then lifted. */
    private static void press(GameRun run, int worldX, int worldY, int frames) {
        Camera cam = com.solsatra.android.GAND.balance.CityManager.getCityState();
        CanvasView view = (CanvasView) Canvas.current.getView();
        float x = cam.scaleByZoom(worldX - cam.posX) * Canvas.scaleX + Canvas.translateX;
        float y = cam.scaleByZoom(worldY - cam.posY) * Canvas.scaleY + Canvas.translateY;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        run.frames(frames);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        run.frames(2);
    }

    private static void tapButton(GameRun run, GUILayer layer, int index) {
        int[] r = new int[4];
        layer.getComponent(index).getRectOnGui(r, (int) layer.bounds.x, (int) layer.bounds.y);
        run.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    private static CityBuilding find(int category, int id) {
        for (Object o : com.solsatra.android.GAND.balance.CityManager.getCurrentCity().entities) {
            if (o instanceof CityBuilding && ((CityBuilding) o).category == category && ((CityBuilding) o).buildingId == id) {
                return (CityBuilding) o;
            }
        }
        return null;
    }

    @Test
    public void expansionBoughtAndBuildingUpgraded() {
        GameRun run = GameRun.inCity();
        run.until(() -> ScreenManager.getLayer(120).active, 300);
        run.frames(30);
        // The first quest's tutorial text is read (tapped away); its reward and the achievement it
        // completes are closed with the back key.
        run.tap(640, 360);
        run.frames(20);
        for (int n = 0; n < 5 && !ScreenManager.isStackIdle(); n++) {
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(15);
        }

        // Job 6, expansion: a tap on the fog tile opens its purchase screen, buying it starts the clearing.
        CityBuilding fog = find(2, 0);
        assertTrue(fog.getState() instanceof FogRubState);
        run.tapCity(1100, 645);
        PurchaseScreen2 purchase = PurchaseScreen2.getInstance();
        assertTrue("the fog tile's purchase screen opens", purchase.active);
        assertTrue(purchase.item == fog);
        tapButton(run, purchase, 6);
        run.frames(5);
        assertFalse(purchase.active);
        assertTrue("the bought fog can be cleared", fog.isActive);
        // Held under the finger for 1.5 s the fog clears, blinks and leaves the city.
        press(run, 1100, 645, 55);
        assertTrue(fog.isHighlighted);
        assertTrue(run.until(() -> !com.solsatra.android.GAND.balance.CityManager.getCurrentCity().entities.contains(fog), 150));

        // Job 6, upgrade, through the building menu's header (UpgradeScreen; its button 36 runs
        // CityBuilding.tryUpgrade).
        CityBuilding hall = find(0, 0);
        UpgradeScreen header = (UpgradeScreen) UpgradeScreen.getInstance().setFocusable(true);
        header.layoutItems(hall);
        // Player level 1 is below the level the next tier asks (table 0, column 29): only the level message shows.
        assertFalse(header.getElement(36).isVisible());
        assertTrue(header.getElement(14).isVisible());
        // Too poor: the upgrade is refused and the level stays.
        int cost = hall.getUpgradeCost(0);
        assertTrue(Inventory.getResourceAmount(2) < cost);
        header.onCommand(36);
        run.frames(2);
        assertEquals(0, TimeUtil.getLevel(hall.levelIndex));
        // With enough to pay, the same command upgrades it one level and pays the price.
        int before = cost + 5 - Inventory.getResourceAmount(2);
        Inventory.addResource(2, before);
        header.onCommand(36);
        run.frames(2);
        assertEquals(1, TimeUtil.getLevel(hall.levelIndex));
        assertTrue(hall.getState() instanceof UpgradeState);
        assertEquals(5, Inventory.getResourceAmount(2));
    }
}
