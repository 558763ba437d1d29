/*
 * Runs one ProfileManager operation on its own thread. The operation is chosen by the static
 * ProfileManager.opType, which execute sets before it starts the thread, and the returned code is
 * stored in ProfileManager.resultCode. Afterwards the thread clears busy and sets finished, so
 * pollResult reports the operation once and execute can start another.
 */
package com.solsatra.gllib.profile;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.settings.FeatureFlags;

import org.json.JSONObject;

final class ProfileOpThread extends Thread
{
    private Object[] args;
    private ProfileManager profile = null;
    
    ProfileOpThread(ProfileManager profile, Object[] args)
    {
        super();
        this.profile = profile;
        this.args = args;
    }

    public final void run()
    {
        switch(ProfileManager.opType)
        {
            case 0:
                // initProfile passes args as {0, profileKey}, so args[1] is the profile key.
                ProfileManager.resultCode = this.profile.createProfile((String) this.args[1]);
                break;
            case 1:
                ProfileManager.resultCode = this.profile.refreshProfile();
                break;
            case 2:
                ProfileManager.resultCode = this.profile.deleteCtProfile();
                break;
            case 3:
                ProfileManager.resultCode = this.profile.deleteProfile();
                break;
            case 4:
                // Cases 4 to 6 need args[1] to be a JSONObject and args[2] a String.
                ProfileManager.resultCode = this.profile.updateProfile((JSONObject) this.args[1], (String) this.args[2]);
                break;
            case 5:
                ProfileManager.resultCode = this.profile.mergeProfile((JSONObject) this.args[1], (String) this.args[2]);
                break;
            case 6:
                ProfileManager.resultCode = this.profile.setProfileField((JSONObject) this.args[1], (String) this.args[2]);
                break;
        }
        // An opType outside 0 to 6 runs nothing, so resultCode keeps its previous value.
        ProfileManager.busy = false;
        ProfileManager.finished = true;
        GLLib.debugLog("oss: thread ended");
    }
}
