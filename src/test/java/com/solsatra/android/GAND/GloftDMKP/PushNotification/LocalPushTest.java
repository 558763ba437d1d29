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
import android.os.Looper;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.GloftDMKP.GloftDMKP;
import com.solsatra.android.GAND.GloftDMKP.Start;
import com.solsatra.gllib.test.MidletRunner;
import com.solsatra.net.OnlineUtils;

import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 16: the game schedules a local push, the alarm shows it, and tapping it opens the game. Then the rules the
 * receiver keeps: a daily limit per kind and in all, nothing once the player turned push off, alarms set again after
 * a reboot, and a dismissed stack starts over.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LocalPushTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() throws Exception {
        // Label keeps the process's context; each test here has a new application.
        java.lang.reflect.Field context = Label.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        GameRun.launch();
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

    @Test
    public void scheduledPushIsShownAndOpensTheGame() throws Exception {
        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = schedule("BUILDINGS_READY", "Your buildings are ready", 90);
        assertNotNull("the push has an alarm", alarm);
        assertTrue("due in 90 s", Math.abs(alarm.getTriggerAtMs() - (now + 90000L)) < 5000L);
        assertEquals(0, shown().size());

        fire(alarm);
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("Kingdoms", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your buildings are ready", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The player taps it: Start is opened with the push's data, and Start opens the game from the push.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        while (tapped != null && !Start.class.getName().equals(tapped.getComponent().getClassName())) {
            tapped = shadowOf(app).getNextStartedActivity(); // the game's own permission request
        }
        assertNotNull("the tap opens Start", tapped);
        assertTrue(tapped.getBooleanExtra("START_FROM_PUSH", false));
        Start start = Robolectric.buildActivity(Start.class, tapped).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent game = shadowOf(start).getNextStartedActivity();
        assertEquals(GloftDMKP.class.getName(), game.getComponent().getClassName());
        assertTrue("the game knows it was opened from the push", game.getBooleanExtra("START_FROM_PUSH", false));
        assertEquals("BUILDINGS_READY", game.getBundleExtra("pn_data_bundle").getString("infopush"));
        // The game takes the push launch: it shows over the lock screen.
        GloftDMKP opened = Robolectric.buildActivity(GloftDMKP.class, game).create().get();
        assertTrue((opened.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }

    @Test
    public void dailyLimitsPerKindAndInAll() throws Exception {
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
        ShadowAlarmManager.ScheduledAlarm alarm = schedule("MINIGAME_READY", "The minigame is ready", 60);
        PushNotifier.setPushEnabled(false);
        assertTrue("the scheduled alarm is cancelled", alarms.getScheduledAlarms().isEmpty());
        assertNull("nothing is scheduled while off", schedule("MINIGAME_READY", "The minigame is ready", 60));
        fire(alarm);
        assertEquals(0, shown().size());
    }

    @Test
    public void rebootSetsTheAlarmAgain() throws Exception {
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
