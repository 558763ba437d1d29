package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes push settings stored in the "GLPN" shared preferences file, opened with mode 0
 * (private).
 */
public class PushPreferences
{
    /**
     * Push is treated as enabled when the key has never been set.
     */
    public static boolean isPushEnabled(Context context) {
        SharedPreferences pnInfo = context.getSharedPreferences("GLPN", 0);
        return pnInfo.getBoolean("enablePushNotification", true);
    }

    public static boolean isOnlineEnabled(Context context) {
        SharedPreferences pnInfo = context.getSharedPreferences("GLPN", 0);
        return pnInfo.getBoolean("pn_online_enable", true);
    }

    public static String getLanguage(Context context) {
        SharedPreferences pnInfo = context.getSharedPreferences("GLPN", 0);
        return pnInfo.getString("pn_language", "");
    }

    public static void setFirstPushTime(Context context, String timeStamp) {
        SharedPreferences pnInfo = context.getSharedPreferences("GLPN", 0);
        final SharedPreferences.Editor editor = pnInfo.edit();
        editor.putString("pn_time_first_push_local", timeStamp);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }
    
    public static void setPushCount(Context context, int count) {
		SharedPreferences pnInfo = context.getSharedPreferences("GLPN", 0);
		final SharedPreferences.Editor editor = pnInfo.edit();
		editor.putInt("pn_count_push_local", count);
		editor.commit();
	}
}
