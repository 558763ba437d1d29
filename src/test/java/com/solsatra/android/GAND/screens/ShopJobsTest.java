package com.solsatra.android.GAND.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.gllib.test.MidletRunner;
import com.solsatra.iap.Billing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Job 12 (issue 10): the cash shop with the store's catalogue, an in-app purchase that ends unpaid, the gem exchange
 * and the rewarded video, run from the city the way a player reaches them. The cash shop asks the billing library for
 * its catalogue; the purchase reaches the billing stand-in, which answers unpaid: nothing is granted.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ShopJobsTest {
    private static final int MAGIC = 1, GEMS = 2;
    private static final int SHOP_CASH_BUTTON = 10, COINS_TAB = 3, CLOSE = 4, AMOUNT_NEEDED = 19;

    @Test
    public void cashShopUnpaidPurchaseGemExchangeAndRewardedVideo() {
        GameRun run = GameRun.inCity();
        IapStateMachine iap = IapStateMachine.getInstance();
        assertTrue("in-app purchases run on the device", iap.isEnabled());

        run.closeTutorialNotices();
        run.playTutorialChain();
        int gems = Inventory.getResourceAmount(GEMS), magic = Inventory.getResourceAmount(MAGIC);

        ShopState shop = ShopState.getInstance();
        run.tapElement(ScreenManager.getLayer(1), SHOP_CASH_BUTTON);
        assertTrue("the HUD's cash button opens the cash shop", run.until(() -> shop.active && shop.isIdle(), 60));
        assertEquals(0, shop.shopMode);
        assertEquals("six store packs", 6, cards(shop).items.size());
        assertEquals("the store's catalogue came from the billing library", 10, iap.state);
        assertEquals(Billing.getItemCount("Cash") + Billing.getItemCount("Coin"), iap.items.size());

        // A pack of the catalogue is bought as every buy button of the game buys (PurchaseFlow.buyItem). No button of a
        // fresh game holds a catalogue item: no list builds a PurchaseFlow card (layer 80) and PurchaseMenu2's item is
        // only ever set to null (first commit too), the starter pack and progress saver start only from a save, and no
        // bundle can list its rewards. The request reaches the billing library, which answers unpaid. The player is
        // told; no gem is added.
        ShopItem pack = (ShopItem) iap.items.get(1);
        PurchaseFlow.buyItem(pack);
        assertTrue(run.until(() -> ScreenManager.getTopVisibleLayer() instanceof MessageDialog, 30));
        assertEquals("the purchase reached the billing library", pack.indexInShop, Billing.getPurchasedIndex());
        assertEquals(pack.type, Billing.getPurchasedType());
        assertEquals("it ended unpaid", 3, iap.state);
        assertEquals("nothing was granted", gems, Inventory.getResourceAmount(GEMS));
        // A tap on its button asks the store again and the cash shop's catalogue is shown anew (ReloadListener).
        run.tapElement(ScreenManager.getTopVisibleLayer(), 9);
        assertTrue(run.until(() -> shop.isIdle() && !(ScreenManager.getTopVisibleLayer() instanceof MessageDialog), 60));

        run.tapElement(ActionBarScreen.getInstance(), COINS_TAB);
        assertTrue(run.until(() -> shop.shopMode == 1 && shop.isIdle(), 60));

        // Offer 0 trades 10 gems for 1000 magic.
        card(shop, 0).onCommand(6);
        run.frames(10);
        assertEquals(gems - 10, Inventory.getResourceAmount(GEMS));
        assertEquals(magic + 1000, Inventory.getResourceAmount(MAGIC));
        assertTrue("the exchange is shown done", PackPurchaseScreen.getInstance().active);
        run.tapElement(PackPurchaseScreen.getInstance(), 18);
        assertFalse(PackPurchaseScreen.getInstance().active);

        // Offer 5 costs 500 gems: refused; the shop moves to the cash tab and shows what is missing.
        card(shop, 5).onCommand(6);
        assertTrue(run.until(() -> shop.shopMode == 0 && shop.isIdle(), 60));
        assertEquals(gems - 10, Inventory.getResourceAmount(GEMS));
        assertEquals(magic + 1000, Inventory.getResourceAmount(MAGIC));
        assertTrue("the missing gems are shown", shop.getLabel(AMOUNT_NEEDED).isVisible());

        // Back returns to the coins tab the refused exchange came from.
        run.tapElement(shop, CLOSE);
        assertTrue(run.until(() -> shop.shopMode == 1 && shop.isIdle(), 60));

        // The rewarded video of the offer tab. This build hides the tab's button (ShopState.updateButtons shows it
        // only while !GameLauncher.isReady()) and the video needs the online features, which the tutorial chain's end
        // turned on (quest 7, operation 58); the panel is shown and its button pressed through their own handlers. The
        // age gate of this run recorded a child, who may not see ads: no video, no reward. An adult's video is rewarded.
        assertTrue(DmkOnline.isOnlineEnabled());
        shop.showMode(3, null);
        GUILayer videos = cards(shop).getItem(0);
        assertTrue(videos instanceof WatchVideosLayer);
        videos.onCommand(8);
        assertFalse(DmkOnline.getSettings().adsRewarded);
        assertTrue("can't play now", run.until(() -> ScreenManager.getTopVisibleLayer() instanceof MessageDialog, 10));
        run.key(KeyEvent.KEYCODE_BACK);
        UserAge.setUserAge(30, 0);
        videos.onCommand(8);
        assertTrue("the watched video is rewarded", DmkOnline.getSettings().adsRewarded);
        assertTrue("the store closes for the video", run.until(() -> !shop.active, 60));
    }

    private static ListContainer cards(ShopState shop) {
        return (ListContainer) shop.getScrollPane(7).content;
    }

    private static ExchangeMenu card(ShopState shop, int offer) {
        return (ExchangeMenu) cards(shop).getItem(offer);
    }
}
