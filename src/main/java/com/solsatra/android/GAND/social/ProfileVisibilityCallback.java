/*
 * Second step of the standard-profile refresh that StandardProfileRefresher starts. When the
 * profile visibility data arrives, it stores that data as the public buffer of
 * DmkOnline.playerProgress. It then sends the filtered custom fields and the public JSON to
 * updateProfile, and the chain continues in ProfileUpdateCallback. Errors go to the parent's
 * callback when that callback is not null.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;

import org.json.JSONObject;

final class ProfileVisibilityCallback
implements ResultCallback {
    /**
     * These fields are package-visible, so ProfileUpdateCallback, which receives this instance,
     * can reach the parent's callback, the raw profile and the two ad reward amounts.
     */
    final StandardProfileRefresher parent;
    final JSONObject baseProfile;
    final int gemRewards;
    final int magicRewards;
    private JSONObject customFields;

    ProfileVisibilityCallback(StandardProfileRefresher standardProfileRefresher, JSONObject customFields, JSONObject baseProfile, int gemRewards, int magicRewards) {
        this.parent = standardProfileRefresher;
        this.customFields = customFields;
        this.baseProfile = baseProfile;
        this.gemRewards = gemRewards;
        this.magicRewards = magicRewards;
    }

    @Override
    public final void onData(Object object) {
        Log2.reservedLog("DMKOnline: refreshAndUpdateStandardProfile -> GET ProfileVisibility OK: Refreshing Standard Profile custom fields to: " + this.customFields.toString());
        // The cast expects a JSONObject; any other non-null type throws ClassCastException here.
        DmkOnline.playerProgress.publicBuffer = (JSONObject)object;
        Log2.reservedLog("DMKOnline: refreshAndUpdateStandardProfile -> SET ProfileVisibility OK: Refreshing Standard Profile custom fields to: " + this.customFields.toString());
        // publicBuffer is set above before this call, so the public JSON is built after the new
        // visibility data is in place.
        OnlineManager.federationWorker.updateProfile(this.customFields, DmkOnline.playerProgress.toPublicJsonString(), (ResultCallback)new ProfileUpdateCallback(this));
    }

    @Override
    public final void onStatus(int n) {
        Log2.reservedLog("DMKOnline: refreshAndUpdateStandardProfile -> getStandardProfileVisibility: Error when loading the standard profile !!. Error: " + n);
        if (this.parent.callback != null) {
            this.parent.callback.onStatus(n);
        }
    }
}
