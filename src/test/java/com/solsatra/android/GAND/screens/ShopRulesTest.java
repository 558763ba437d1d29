/*
 * Checks three shop rules without starting a game: a purchase made before the store is ready
 * reports two refusal codes in order, ShopState.filterPurchasable keeps one of three item types
 * and turns a null feed into an empty list, and StarterPack keeps its timer when the feed holds
 * both starter-pack items. Each test builds its items through the item helper and asserts only on
 * returned codes, lists or the remaining time.
 */
package com.solsatra.android.GAND.screens;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.callback.ResultCallback;
import com.solsatra.gllib.test.MidletRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The rules job 12's purchases rest on (no game run). */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ShopRulesTest {
    private static ShopItem item(String type) {
        // Every field but the type is fixed: the same 1.99 price, "$1.99" label, "store" source
        // and numeric fields. The type string fills the second, fourth and last arguments, so each
        // item differs from the others by its type alone.
        return new ShopItem(0, type, 0, type, 1.99f, 1.99f, "$1.99", "$", 1L, 0L, "store", "", "", 0, -1, type);
    }

    /** A purchase outside a ready store is refused (-1000); off Android (no game started) in-app purchases are off: -1003. */
    @Test
    public void purchasesOutsideAReadyStoreAreRefused() {
        // Collects every code passed to onStatus in call order, so the assertion below checks both
        // the codes and their order.
        List<Integer> status = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onStatus(int code) {
                status.add(code);
            }

            @Override
            public void onData(Object data) {
                // Any purchase data delivered to the callback fails the test at once.
                throw new AssertionError("no purchase is made");
            }
        };
        IapStateMachine iap = IapStateMachine.getInstance();
        // purchase is called first and runRequest second, each with the same callback; the first
        // must report -1000 and the second -1003, giving the list [-1000, -1003].
        iap.purchase(item("starterpack"), callback);
        iap.runRequest(callback);
        assertEquals(Arrays.asList(-1000, -1003), status);
    }

    /** The premium offers list keeps only the store items it sells: the character offers. */
    @Test
    public void premiumOffersKeepOnlyTheCharacterItems() {
        Vector<ShopItem> feed = new Vector<>();
        feed.add(item("Cash"));
        feed.add(item("char_rex"));
        feed.add(item("build_1_bundle"));
        // From three items ("Cash", "char_rex", "build_1_bundle") only "char_rex" survives. The
        // result is a raw Vector, hence the cast when reading it.
        Vector kept = ShopState.filterPurchasable(feed);
        assertEquals(1, kept.size());
        assertEquals("char_rex", ((ShopItem) kept.get(0)).type);
        // A null feed gives an empty result rather than an exception.
        assertEquals(0, ShopState.filterPurchasable(null).size());
    }

    /**
     * The starter pack's timer runs and the store's feed lists both of its items, its third pack before the pack
     * itself: the pack stays offered. The timer is set directly (showDailyPack needs the game's layers).
     */
    @Test
    public void starterPackStaysWhileTheFeedListsBothItems() {
        // 86400000 ms is 24 hours. The assertion after checkFeedForPack expects exactly this
        // value, so the check must neither reset nor clear the timer while both items are listed.
        StarterPack.setStarterPackTime(86400000L);
        Vector<ShopItem> feed = new Vector<>();
        feed.add(item("starterpack_pack3"));
        feed.add(item("starterpack"));
        StarterPack.checkFeedForPack(feed);
        assertEquals(86400000L, StarterPack.getRemainingTime());
    }
}
