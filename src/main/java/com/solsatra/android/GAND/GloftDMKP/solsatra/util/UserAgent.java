/*
 * Keeps a user-agent string, loaded from the "shared_user_agent" preferences when the object is
 * constructed, and posts a UserAgentTask to the UI thread when that value is empty.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import android.app.Activity;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

public class UserAgent {

    static final String TAG = UserAgent.class.getSimpleName();
    private static final String SHARED_PREFS_NAME = "shared_user_agent";
    private static final String USER_AGENT_KEY = "user_agent_key";
    
    /**
     * Holds the stored value, or the empty string when nothing is stored.
     */
    String value = "";
    
    UserAgent() {
        PrefsStore ps = PrefsStore.forName(SHARED_PREFS_NAME);
        value = ps.getString2(USER_AGENT_KEY, "");
        Logger.debug(TAG, "Instantiated - value = '" + value + "'");
    }
    
    public static UserAgent getInstance() {
        return UserAgentHolder.STORE;
    }
    
    public void refreshIfEmpty(Activity iACT) {
        if ( value.isEmpty() ) {
            iACT.runOnUiThread(new UserAgentTask(this, iACT));
        }
    }
    
    public String getValue() {
        return value;
    }
    
}
