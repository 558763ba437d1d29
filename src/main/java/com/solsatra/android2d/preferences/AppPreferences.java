/*
 * Keeps the signed-in accounts as one comma-separated string under "accounts" in the private
 * "user_accounts" preferences, adding each new account once.
 */
package com.solsatra.android2d.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.wrapper.AppPaths;

/**
 * The accounts that signed in on this device, kept in the app's preferences.
 */
public final class AppPreferences {
    private AppPreferences() {
    }

    public static void addUserAccount(String account) {
        SharedPreferences prefs = AppPaths.getContext().getSharedPreferences("user_accounts", Context.MODE_PRIVATE);
        String accounts = prefs.getString("accounts", "");
        // Wrapping both sides in commas matches whole entries only: with "ann,bob" stored, "an" is
        // looked up as ",an," in ",ann,bob,", is not found, and so is appended.
        if (("," + accounts + ",").indexOf("," + account + ",") < 0) {
            prefs.edit().putString("accounts", accounts.length() == 0 ? account : accounts + "," + account).commit();
        }
    }
}
