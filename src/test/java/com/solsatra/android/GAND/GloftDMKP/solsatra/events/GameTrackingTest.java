package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.os.Looper;
import android.os.PersistableBundle;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking.GlotJobService;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android2d.tracking.TrackingBridge;
import com.solsatra.gllib.test.MidletRunner;

import example.wrapper.WrapperServices;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Job 17: the game starts its tracker while loading; its events (the city's inventory held on entry, a reward) are kept
 * on disk across a restart of the game, and the next run uploads them to the tracking server (the stand-in on this
 * machine); an event type the descriptor does not know is not kept. (The game loads once per JVM: its test comes first.)
 * The licence wrapper's session report job keeps its job open until its event is sent.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTrackingTest {
    private WrapperServices servers;
    private WrapperServices time;
    private final int sendInterval = NetConfig.minSendInterval;

    @Before
    public void start() throws Exception {
        servers = WrapperServices.start(WrapperServices.PORT);
        time = WrapperServices.start(WrapperServices.TIME_PORT);
    }

    /** The game's next run is a new process: no tracker and no bridge yet. */
    private static void newProcess() throws Exception {
        assertNull(TrackingManager.getInstance());
        java.lang.reflect.Field bridge = TrackingBridge.class.getDeclaredField("bridge");
        bridge.setAccessible(true);
        bridge.set(null, null);
    }

    @After
    public void stop() throws Exception {
        NetConfig.minSendInterval = sendInterval;
        servers.stop();
        time.stop();
    }

    private static boolean kept(String text) {
        EventPackage stored = CircularMessageStore.getInstance(TrackingManager.getInstance()).peekMessage(QueueSlots.SLOT_ZERO);
        return stored != null && stored.json != null && stored.json.toString().contains(text);
    }

    private static boolean within(int ms, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < ms / 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private String uploads() {
        StringBuilder all = new StringBuilder();
        for (WrapperServices.Request upload : servers.getUploads()) {
            all.append(new String(upload.body)).append('\n');
        }
        return all.toString();
    }

    private boolean uploaded(String text) {
        return uploads().contains(text);
    }

    @Test
    public void gameEventsAreKeptAcrossARestartAndUploaded() throws Exception {
        // The game starts its tracker while loading (AdManager.init); entering the city records the inventory.
        GameRun.inCity();
        TrackingManager first = TrackingManager.getInstance();
        assertTrue("the game's tracker runs", first != null && first.isInitialized());
        assertTrue("the city's inventory event is queued and written to disk", within(3000, () -> kept("\"type\":51907")));
        assertTrue("it records the amounts held", kept("\"soft_amount\":" + Inventory.getResourceAmount(1)
                + ",\"premium_amount\":" + Inventory.getResourceAmount(2) + "}"));
        // A reward the game pays: 120 coins, 3 gems, reason 7, label 8.
        AdManager.trackReward(120, 3, 0, 7, 8, 9);
        assertTrue(within(3000, () -> kept("\"reason_id\":7")));
        // The mistake the tracker checks for: an event type its descriptor does not know is not kept.
        first.sendEventAsync(424242, new Object[] { "not described" });
        Thread.sleep(300);
        assertFalse(kept("424242") || kept("not described"));

        // The game ends; its next run starts the tracker again while loading.
        AdManager.destroy();
        newProcess();
        NetConfig.minSendInterval = 1000;
        AdManager.init();
        TrackingManager next = TrackingManager.getInstance();
        assertNotSame(first, next);
        assertTrue("the new run finds the kept events", kept("\"reason_id\":7") && kept("\"type\":51907"));
        assertFalse(uploaded("\"reason_id\":7"));

        // Time passes and the player opens the game menu now and then (ServerConfig.flushAds): the kept events go up.
        for (int i = 0; i < 30 && !uploaded("\"reason_id\":7"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AdManager.flush();
            Thread.sleep(100);
        }
        assertTrue("the tracking server received the game's events: " + uploads(), uploaded("\"type\":51806"));
        assertTrue(uploaded("\"soft_amount\":120"));
        assertTrue(uploaded("\"type\":51907"));
    }

    /**
     * The wrapper's session report job (GlotJobService) is scheduled by CheckTimeReceiver only once the licence check
     * has passed, which no run here reaches, so the test starts the job with the extras CheckTimeReceiver gives it.
     * It sends its event and flushes for a minute; only then is the job reported finished.
     */
    @Test
    public void sessionReportJobIsFinishedAfterItsSend() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("clientId", GameConfig.getInstance().getGameKey());
        extras.putInt("iType", 1);
        extras.putInt("playTime", 30);
        extras.putString("service", "alpha-tracking");
        GlotJobService job = Robolectric.setupService(GlotJobService.class);
        assertTrue(job.onStartJob(new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null)));
        Thread.sleep(1000);
        assertNotNull("the job's tracker runs", TrackingManager.getInstance());
        assertFalse("the job stays open while its event is sent", shadowOf(job).getIsJobFinished());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue("the job is finished once its minute of sending is over", within(3000, () -> shadowOf(job).getIsJobFinished()));
    }
}
