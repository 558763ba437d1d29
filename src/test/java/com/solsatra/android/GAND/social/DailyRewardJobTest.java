package com.solsatra.android.GAND.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.screens.GiftScreen;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.gllib.test.MidletRunner;

import java.util.Calendar;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job 9, the daily reward (the daily joy): on entering the city with the federation ready, DmkOnline.initialize asks
 * the server's time; ResourceTimerCallback counts the days since the last check and DailyRewardCheckCallback hands
 * them to the joy system, whose tick opens the gift screen (151), which pays the joy refill and the gems of the day
 * (balance table 62 columns 21 and 11), less one day's penalty (column 22) for each further day missed.
 * The tests share one run, entered by the first (name order).
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DailyRewardJobTest {
    private static final int GEMS = 2;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;

    /**
     * Shared in name order. Job09 sets it and has to run first.
     */
    private static GameRun run;

    private static boolean giftShown() {
        return GiftScreen.getInstance().active;
    }

    private static void closeGift() {
        run.key(KeyEvent.KEYCODE_BACK);
        assertTrue(run.until(() -> !giftShown(), 30));
    }

    /**
     * The player's device is on Wi-Fi with the online features on, which connects the federation (ConnectivityListener);
     * the player's saved game has the joy system running (as the final city's level script starts it and the save keeps
     * it), yesterday's day check and the online switch that the tutorial chain turned on in an earlier session (its
     * social record keeps it). The run starts with no saved game, so it sets what that save brings back.
     */
    @Test
    public void job09DailyJoyOpensOnEnteringTheCityAndIsPaid() {
        run = GameRun.behindChecks();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DmkOnline.setEnabled(true);
        DialogManager dm = DialogManager.getInstance();
        assertTrue(run.until(() -> dm.currentState instanceof TycoonGameState, 1500));
        Bonuses.setEnabled(true);
        // A day and a minute back, so at least one full day has passed by the server's time.
        long yesterday = System.currentTimeMillis() - DAY - 60000L;
        // Set before the entry completes, since the day check runs on entering the city.
        DmkOnline.userData.progressCounters.serverTime = yesterday;
        int joy = Bonuses.getUnits(), gems = Inventory.getResourceAmount(GEMS);

        assertTrue(run.until(() -> !dm.loading && !dm.enterPending, 1500));
        assertTrue("the federation is ready on entering the city", DmkOnline.onlineReady);
        assertTrue("the daily joy's screen", run.until(DailyRewardJobTest::giftShown, 150));
        // One day with no penalty: the refill of 5 joy and 1 gem.
        assertEquals("the joy refill of the day", joy + 5, Bonuses.getUnits());
        assertEquals("the gems of the day", gems + 1, Inventory.getResourceAmount(GEMS));
        // Stamped with the server's now, past yesterday plus one day.
        assertTrue("the day check is stamped with the server's time", DmkOnline.userData.progressCounters.serverTime > yesterday + DAY);
        closeGift();
    }

    /**
     * Days missed cost the penalty; the same day gives nothing; a failed day check changes nothing; without the joy
     * system (a new game) the days are not taken.
     */
    @Test
    public void rules09DailyJoy() {
        DailyRewardCheckCallback check = new DailyRewardCheckCallback();
        ResourceTimerCallback timer = new ResourceTimerCallback(check, check);
        run.frames(30);
        int joy = Bonuses.getUnits(), gems = Inventory.getResourceAmount(GEMS);

        // The check again the same day: no day passed.
        timer.onData(Calendar.getInstance());
        run.frames(10);
        assertFalse(giftShown());
        // The server could not be reached.
        timer.onStatus(-1);
        run.frames(10);
        assertFalse(giftShown());
        assertEquals(joy, Bonuses.getUnits());

        // Three days later: two of them missed.
        Calendar later = Calendar.getInstance();
        // Three days and a minute on: three days since the stamp, two of them missed. The refill
        // of 5 less 2 × 1 penalty gives +3 joy.
        later.setTimeInMillis(System.currentTimeMillis() + 3 * DAY + 60000L);
        timer.onData(later);
        assertTrue(run.until(DailyRewardJobTest::giftShown, 30));
        assertEquals("two days' penalty, then the day's refill", joy - 2 + 5, Bonuses.getUnits());
        assertEquals(gems + 1, Inventory.getResourceAmount(GEMS));
        closeGift();

        // A new game: the joy system does not run yet, the days are not taken.
        Bonuses.reset();
        // One day is handed straight to the joy system, without the timer.
        check.onData(Integer.valueOf(1));
        run.frames(10);
        assertFalse(giftShown());
        // After a reset there are no joy units, and the day adds none.
        assertEquals(0, Bonuses.getUnits());
    }
}
