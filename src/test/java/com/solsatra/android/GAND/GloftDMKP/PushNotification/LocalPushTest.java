package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.GloftDMKP.GloftDMKP;
import com.solsatra.android.GAND.GloftDMKP.Start;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CountdownState2;
import com.solsatra.android.GAND.city.FogRevealState;
import com.solsatra.android.GAND.city.ProducingState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.LevelInfoPanel;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.android.GAND.social.Notifications;
import com.solsatra.gllib.test.MidletRunner;
import com.solsatra.net.OnlineUtils;

import java.util.Hashtable;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 16: leaving the game schedules its local push, the alarm shows it, and tapping it opens the game. Then the rules
 * the receiver keeps, on pushes scheduled as Notifications.scheduleAllNotifications does: a daily limit per kind and in
 * all, nothing once the player turned push off, alarms set again after a reboot, and a dismissed stack starts over.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LocalPushTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Label keeps the process's context; each test here has a new application.
        java.lang.reflect.Field context = Label.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Schedules a push the way Notifications.scheduleAllNotifications does, and answers its alarm. */
    private ShadowAlarmManager.ScheduledAlarm schedule(String kind, String text, int seconds) {
        int before = alarms.getScheduledAlarms().size();
        Hashtable<String, String> extras = new Hashtable<String, String>();
        extras.put("per_of_day", "1");
        extras.put("infopush", kind);
        extras.put("sound", "sfx_push_notification");
        OnlineUtils.sendLocalPush(kind, "Kingdoms", text, null, null, extras, seconds);
        List<ShadowAlarmManager.ScheduledAlarm> all = alarms.getScheduledAlarms();
        return all.size() > before ? all.get(all.size() - 1) : null;
    }

    /** The alarm goes off: the system hands its intent to the receiver the intent names. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance();
        receiver.onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The player turns push on on the settings page, buys a building and leaves the game while it is under
     * construction: the game schedules its push, the alarm shows it, and tapping it opens the game. Left again while
     * the building produces, the game schedules the buildings-ready push for the end of its production.
     */
    @Test
    public void leavingTheGameSchedulesItsPush() throws Exception {
        GameRun run = GameRun.inCity();
        run.closeTutorialNotices();
        // The HUD's options button, the pause bar's settings, the push page's "yes", and back out.
        for (int[] tap : new int[][] {{1, 0}, {153, 6}, {113, 7}, {114, 10}, {114, 4}, {113, 4}, {153, 4}}) {
            run.tapElement(ScreenManager.getLayer(tap[0]), tap[1]);
        }
        assertTrue(Notifications.isLocalEnabled());
        // The HUD's store button; attraction 1's buy button (the store's second card) fired as its tap reaches it,
        // since the placeholder layout puts the store's list below the screen; a pan brings the placement HUD on screen.
        run.frames(30);
        run.tapElement(QuickHud.getInstance(), 12);
        run.frames(30);
        LevelInfoPanel card = (LevelInfoPanel) StorePanel.getInstance().getCurrentList().items.elementAt(1);
        card.onCommandExtra(5);
        card.onCommand(5);
        run.frames(10);
        CityBuilding building = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getBuilding();
        drag(run, 1000, 600, 400, 400);
        long placed = System.currentTimeMillis();
        run.tapElement(EditHud.getInstance(), 2);
        assertTrue("its construction starts", building.state instanceof CountdownState2);

        run.pause();
        assertTrue("leaving sets the push's alarm", run.until(() -> !alarms.getScheduledAlarms().isEmpty(), 30));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertTrue("due when the construction ends, 10 s on", Math.abs(alarm.getTriggerAtMs() - (placed + 10000L)) < 3000L);
        assertEquals(0, shown().size());

        fire(alarm);
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals(Log2.getLocalizedAppName(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(StringTable.getString(8252), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Back in the game, the construction ends and a tap reveals the attraction, which produces: leaving now sets
        // the buildings-ready push at the end of its production.
        run.resume();
        assertTrue(run.until(() -> building.state instanceof FogRevealState, 450));
        // placing it ended quest 2: the reward dialog that shows over the city is closed first
        for (int i = 0; i < 5 && !ScreenManager.isStackIdle(); i++) {
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(15);
        }
        int[] r = building.getWorldRect(null, true);
        run.tapCity(r[0] + r[2] / 2, r[1] + r[3] / 2);
        assertTrue("it produces", run.until(() -> building.state instanceof ProducingState, 150));
        long due = System.currentTimeMillis() + building.getRemainingMillis();
        run.pause();
        // The move to the background (which schedules the pushes) runs on the canvas's own thread: it is awaited.
        assertTrue("the game has gone to the background", run.until(() -> Canvas.runState == 1, 100));
        ShadowAlarmManager.ScheduledAlarm ready = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Bundle content = shadowOf(a.operation).getSavedIntent().getBundleExtra(app.getPackageName() + ".alarm_content");
            ready = "BUILDINGS_READY".equals(content.getString("infopush")) ? a : ready;
        }
        assertNotNull("leaving sets the buildings-ready alarm", ready);
        assertTrue("due when its production ends", Math.abs(ready.getTriggerAtMs() - due) < 1500L);

        // The player taps it: Start is opened with the push's data, and Start opens the game from the push.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        while (tapped != null && !Start.class.getName().equals(tapped.getComponent().getClassName())) {
            tapped = shadowOf(app).getNextStartedActivity(); // the game's own activities
        }
        assertNotNull("the tap opens Start", tapped);
        assertTrue(tapped.getBooleanExtra("START_FROM_PUSH", false));
        Start start = Robolectric.buildActivity(Start.class, tapped).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent game = shadowOf(start).getNextStartedActivity();
        assertEquals(GloftDMKP.class.getName(), game.getComponent().getClassName());
        assertTrue("the game knows it was opened from the push", game.getBooleanExtra("START_FROM_PUSH", false));
        assertEquals("BUILDING_CREATED", game.getBundleExtra("pn_data_bundle").getString("infopush"));
        // The game takes the push launch: it shows over the lock screen.
        GloftDMKP opened = Robolectric.buildActivity(GloftDMKP.class, game).create().get();
        assertTrue((opened.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }

    /** The player drags a finger across the view, between two points of the game's screen. */
    private static void drag(GameRun run, int x0, int y0, int x1, int y1) {
        CanvasView view = (CanvasView) Canvas.current.getView();
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k <= 8; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (x0 + (x1 - x0) * k / 8) * Canvas.scaleX + Canvas.translateX;
            float y = (y0 + (y1 - y0) * k / 8) * Canvas.scaleY + Canvas.translateY;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 33, action, x, y, 0));
            run.frames(k == 0 ? 2 : 1);
        }
    }

    @Test
    public void dailyLimitsPerKindAndInAll() throws Exception {
        GameRun.launch();
        ShadowAlarmManager.ScheduledAlarm first = schedule("QUEST_READY", "A quest is ready", 60);
        ShadowAlarmManager.ScheduledAlarm again = schedule("QUEST_READY", "A quest is ready", 120);
        fire(first);
        fire(again);
        // Launch pushes share one notification; its number counts the pushes shown in it.
        assertEquals("one push of a kind a day", 0, shown().get(0).number);

        String[] kinds = { "BUILDINGS_READY", "MINIGAME_READY", "BUILDING_CREATED", "CHARACTER_CREATED" };
        for (String kind : kinds) {
            fire(schedule(kind, kind, 60));
        }
        assertEquals("four local pushes a day in all", 4, shown().get(0).number);
    }

    @Test
    public void pushTurnedOffCancelsAndShowsNothing() throws Exception {
        GameRun.launch();
        ShadowAlarmManager.ScheduledAlarm alarm = schedule("MINIGAME_READY", "The minigame is ready", 60);
        PushNotifier.setPushEnabled(false);
        assertTrue("the scheduled alarm is cancelled", alarms.getScheduledAlarms().isEmpty());
        assertNull("nothing is scheduled while off", schedule("MINIGAME_READY", "The minigame is ready", 60));
        fire(alarm);
        assertEquals(0, shown().size());
    }

    @Test
    public void rebootSetsTheAlarmAgain() throws Exception {
        GameRun.launch();
        ShadowAlarmManager.ScheduledAlarm alarm = schedule("BUILDING_CREATED", "A building is finished", 600);
        // Alarms do not survive a reboot.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        new LocalPushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm again = alarms.peekNextScheduledAlarm();
        assertNotNull("set again from the kept record", again);
        assertEquals(alarm.getTriggerAtMs(), again.getTriggerAtMs());
        fire(again);
        assertEquals("A building is finished", String.valueOf(shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void dismissedStackStartsOver() throws Exception {
        GameRun.launch();
        fire(schedule("BUILDINGS_READY", "Buildings", 60));
        fire(schedule("QUEST_READY", "Quest", 60));
        Notification stacked = shown().get(0);
        assertEquals("launch pushes stack in one notification", 1, shown().size());
        assertEquals(2, stacked.number);

        // The player swipes it away: the delete intent clears the stack.
        Intent dismissed = shadowOf(stacked.deleteIntent).getSavedIntent();
        new PushDeleteReceiver().onReceive(app, dismissed);
        fire(schedule("MINIGAME_READY", "Minigame", 60));
        assertEquals(0, shown().get(0).number);
    }
}
