/*
 * The methods that touch preferences or alarms need the static context. scheduleLocalPush,
 * cancelLocalPush and clearPending set it through initialize, while reportLabelId and
 * onBootCompleted rely on an earlier call. scheduleLocalPush takes the next number from the
 * next_id counter, writes the record, and only then sets the alarm. cancelLocalPush can rebuild an
 * equal PendingIntent from the id alone, because the id supplies both the action and the request
 * code.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.wrapper.AppPaths;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Local push scheduler. Each scheduled push gets an id "PN_LID_n", an alarm that delivers its
 * bundle to LocalPushReceiver (extra "&lt;package&gt;.alarm_content"), and a record in the
 * "GLPN_LOCAL" preferences (fire time and bundle) so pushes survive a reboot. Times are strings
 * "yyyy-MM-dd HH:mm:ss" in local time.
 */
public final class Label {
    /** Longest delay, in seconds, a local push may be scheduled with (30 days). */
    public static int maxScheduleDelay = 30 * 24 * 60 * 60;

    private static final String STORE = "GLPN_LOCAL";
    private static final String ID_PREFIX = "PN_LID_";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Set once by ensureInitialized and never replaced. store() and alarmIntent() throw
     * NullPointerException while it is still null.
     */
    private static Context context;

    private Label() {
    }

    /**
     * Only the first non-null context is kept. Its application context is preferred, so the static
     * field does not hold on to an activity.
     */
    public static void ensureInitialized(Context c) {
        if (context == null && c != null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    public static void initialize() {
        ensureInitialized(AppPaths.getContext());
    }

    private static SharedPreferences store() {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** The time the given number of seconds from now. */
    public static String getTimeAfter(String seconds) {
        // A null or non-numeric argument lands in the catch and leaves the offset at 0, so the
        // current time is returned; "90" gives the time ninety seconds ahead.
        long offset = 0L;
        try {
            offset = Long.parseLong(seconds.trim());
        } catch (Exception e) {
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII, so the fixed-width strings stay comparable.
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(System.currentTimeMillis() + offset * 1000L));
    }

    private static Date parse(String time) throws ParseException {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
    }

    public static boolean isValidTime(String time) {
        try {
            // The default SimpleDateFormat is lenient and parse(String) ignores trailing text, so
            // this only checks that the string starts with something parseable.
            return time != null && parse(time) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    /** True when the second time falls on a later calendar day than the first. */
    public static boolean isNewDay(String first, String current) {
        // Compares the "yyyy-MM-dd" prefix as text, which orders correctly because every field is
        // zero-padded and fixed width. An equal or earlier day, or a string shorter than ten
        // characters, gives false.
        return first != null && current != null && current.length() >= 10 && first.length() >= 10
                && current.substring(0, 10).compareTo(first.substring(0, 10)) > 0;
    }

    private static PendingIntent alarmIntent(String id, Bundle content) {
        Intent intent = new Intent(context, LocalPushReceiver.class);
        // Intents that differ only in their extras count as equal for PendingIntent matching, so
        // putting the id in the action keeps each push's alarm separate.
        intent.setAction(context.getPackageName() + ".local_push." + id);
        if (content != null) {
            intent.putExtra(context.getPackageName() + ".alarm_content", content);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        // FLAG_IMMUTABLE exists from API 23 and is added only there.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the number after the prefix, so "PN_LID_7" gives 7. An id of any
        // other form makes parseInt throw NumberFormatException.
        return PendingIntent.getBroadcast(context, Integer.parseInt(id.substring(ID_PREFIX.length())), intent, flags);
    }

    private static void setAlarm(String id, Bundle content, long fireAt) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, fireAt, alarmIntent(id, content));
    }

    /** Schedules the push delaySeconds from now and returns its id. */
    public static String scheduleLocalPush(Bundle content, int delaySeconds) {
        initialize();
        SharedPreferences prefs = store();
        // The counter starts at 1, so the first push is "PN_LID_1" and next_id becomes 2.
        int n = prefs.getInt("next_id", 1);
        String id = ID_PREFIX + n;
        content.putString("lID", id);
        // The 1000L makes the multiplication long. Thirty days is 2,592,000 s, and 2,592,000,000
        // ms would overflow an int.
        long fireAt = System.currentTimeMillis() + delaySeconds * 1000L;
        JSONObject record = new JSONObject();
        try {
            record.put("fire_at", fireAt);
            JSONObject values = new JSONObject();
            // Only String values go into the record. Other values reach the first alarm but are
            // missing when onBootCompleted rebuilds the bundle.
            for (String key : content.keySet()) {
                Object v = content.get(key);
                if (v instanceof String) {
                    values.put(key, v);
                }
            }
            record.put("content", values);
        } catch (Exception e) {
        }
        // commit() writes synchronously, so the counter and the record are stored before the alarm
        // exists. A JSON error above still stores whatever the record held by then.
        prefs.edit().putInt("next_id", n + 1).putString(id, record.toString()).commit();
        setAlarm(id, content, fireAt);
        return id;
    }

    public static void cancelLocalPush(String id) {
        initialize();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Built without content, yet it still equals the scheduled PendingIntent, because matching
        // uses action and request code and ignores extras. Both the alarm and the PendingIntent
        // are cancelled.
        PendingIntent pi = alarmIntent(id, null);
        am.cancel(pi);
        pi.cancel();
        store().edit().remove(id).commit();
    }

    /** A delivered push is no longer pending. */
    public static void reportLabelId(String id) {
        // There is no initialize here: until another call has set the context, the report is
        // ignored and the record stays.
        if (context != null) {
            store().edit().remove(id).commit();
        }
    }

    /** Forgets the records of pushes whose time has passed. */
    public static void clearPending() {
        initialize();
        SharedPreferences prefs = store();
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (!e.getKey().startsWith(ID_PREFIX)) {
                continue;
            }
            try {
                if (new JSONObject((String) e.getValue()).getLong("fire_at") < now) {
                    editor.remove(e.getKey());
                }
            } catch (Exception ex) {
                // A record that cannot be read as JSON with a fire_at value is dropped as well.
                editor.remove(e.getKey());
            }
        }
        editor.commit();
    }

    /** Alarms do not survive a reboot: sets them again from the records (past ones fire now). */
    public static void onBootCompleted() {
        // initialize is not called, so the context must already be set, otherwise store() throws.
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> e : store().getAll().entrySet()) {
            if (!e.getKey().startsWith(ID_PREFIX)) {
                continue;
            }
            try {
                JSONObject record = new JSONObject((String) e.getValue());
                JSONObject values = record.getJSONObject("content");
                Bundle content = new Bundle();
                java.util.Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    content.putString(key, values.getString(key));
                }
                // A push due ten minutes ago is set for now and fires at once. A broken record is
                // skipped and stays stored until clearPending removes it.
                setAlarm(e.getKey(), content, Math.max(now, record.getLong("fire_at")));
            } catch (Exception ex) {
            }
        }
    }
}
