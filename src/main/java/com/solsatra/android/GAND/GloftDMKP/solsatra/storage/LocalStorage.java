package com.solsatra.android.GAND.GloftDMKP.solsatra.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values the wrapper keeps between runs (subscription cache, consent, HDID), in one private
 * preferences file. A key never set reads as "".
 */
public class LocalStorage {

	static final String PREFS_NAME = "GL_AYCE_STORAGE";

	private SharedPreferences prefs;

	LocalStorage() {
	}

	public static LocalStorage getInstance() {
		return InstanceHolder.instance;
	}

	public synchronized void init(Context context) {
		// Keeps the application context, so the preferences do not hold on to an activity.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public synchronized void setValue(String key, String value) {
		// commit writes synchronously, so the value is stored when setValue returns. init must run
		// before any get or set.
		prefs.edit().putString(key, value).commit();
	}

	public synchronized String getValue(String key) {
		return prefs.getString(key, "");
	}
}
