/*
 * Each method opens the same private preferences file on every call. It either reads one flag,
 * string or int with a fallback default, or writes one value and commits it synchronously. No
 * value is held in a field, so every call reads the stored value.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes push settings stored in the "GLPN" shared preferences file, opened in private
 * mode.
 */
public class PushPreferences
{
    public static boolean isPushEnabled(Context context) {
        SharedPreferences pnInfo = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
        // A missing key counts as enabled, so push stays on until it is switched off.
        return pnInfo.getBoolean("enablePushNotification", true);
    }

    public static boolean isOnlineEnabled(Context context) {
        SharedPreferences pnInfo = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
        return pnInfo.getBoolean("pn_online_enable", true);
    }

    public static String getLanguage(Context context) {
        SharedPreferences pnInfo = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
        // An empty string means no language has been stored.
        return pnInfo.getString("pn_language", "");
    }

    public static void setFirstPushTime(Context context, String timeStamp) {
        SharedPreferences pnInfo = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pnInfo.edit();
        editor.putString("pn_time_first_push_local", timeStamp);
        // commit writes the change before returning, unlike apply.
        editor.commit();
    }
    
    public static void setPushCount(Context context, int count) {
		SharedPreferences pnInfo = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pnInfo.edit();
		editor.putInt("pn_count_push_local", count);
		editor.commit();
	}

    /**
     * True inside the "do not disturb" window (minutes of the day, start to end, which may wrap
     * past midnight): pushes then go out silently.
     */
    public static boolean isQuietTime(Context context) {
        SharedPreferences pnInfo = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
        // With the window off or never set, no time is quiet.
        if (!pnInfo.getBoolean("pn_dont_disturbe_enable", false))
            return false;
        int start = pnInfo.getInt("pn_dont_disturbe_start", 0);
        int end = pnInfo.getInt("pn_dont_disturbe_end", 0);
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Current local time as minutes since midnight, 0 to 1439; 14:30 gives 870.
        int minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
        // Same-day window: start 480 and end 1020 is quiet from 08:00 up to, but not including,
        // 17:00. Equal start and end make an empty window.
        if (start <= end)
            return minute >= start && minute < end;
        // Window wrapping past midnight: start 1320 and end 420 is quiet from 22:00 to 07:00, so
        // 23:00 (1380) and 06:00 (360) both match.
        return minute >= start || minute < end;
    }
}
