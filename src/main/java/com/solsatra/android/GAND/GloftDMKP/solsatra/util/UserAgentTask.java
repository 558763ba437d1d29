/*
 * Reads the default WebView user-agent string into the shared UserAgent and saves it in the
 * shared_user_agent preferences. If any step throws, the value is set to an empty string.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import android.app.Activity;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

class UserAgentTask implements Runnable {

	final UserAgent store;
	final Activity activity;

	UserAgentTask(UserAgent store, Activity activity) {
		this.store = store;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			WebView webView = new WebView(activity.getApplicationContext());
			store.value = webView.getSettings().getUserAgentString();
			// persist the user agent value
			PrefsStore.forName("shared_user_agent").put("user_agent_key", (Object) store.value).commit();
			Logger.debug(UserAgent.TAG, "value = '" + store.value + "'");
		} catch (Exception e) {
			store.value = "";
			Logger.info(UserAgent.TAG, "Cannot get User Agent!");
		}
	}
}
