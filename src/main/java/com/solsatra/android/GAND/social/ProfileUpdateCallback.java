/*
 * Handles the result of updating the standard profile after a refresh, and reads its state from
 * the owning ProfileVisibilityCallback: the base profile, the pending gem and magic amounts, and
 * the parent whose callback gets the final result. On failure it only logs and passes the error
 * code to that callback. On success it marks the profile updated, runs any pending profile update,
 * fills in a missing gender or birthdate, pays out rewards, and then passes the result on.
 */
package com.solsatra.android.GAND.social;

final class ProfileUpdateCallback implements com.solsatra.callback.ResultCallback
{
    private ProfileVisibilityCallback owner;
    ProfileUpdateCallback(ProfileVisibilityCallback refresher)
    {
        this.owner = refresher;
    }
    @Override
    public final void onStatus(int errorType)
    {
        com.solsatra.android.GAND.engine.Log2.debug("DMKOnline:refreshAndUpdateStandardProfile: -> updateStandardProfile: ERROR: Standard Profile couldn\'t be updated. Error Type: " + errorType);
        // parent.callback may be null, and then the error goes no further.
        if (this.owner.parent.callback != null)
            this.owner.parent.callback.onStatus(errorType);
    }
    @Override
    public final void onData(Object result)
    {
        com.solsatra.android.GAND.engine.Log2.debug("DMKOnline: refreshAndUpdateStandardProfile -> updateStandardProfile: Standard Profile correctly updated to: " + DmkOnline.standardProfile.toString());
        DmkOnline.setProfileUpdated(true);
        // A queued profile update runs only after this one has succeeded.
        if (DmkOnline.pendingProfileUpdate != null)
            DmkOnline.runPendingProfileUpdate();
        // optInt gives -1 for a missing key, so a gender or birthdate that is absent, or stored as
        // -1, starts a further update.
        if ((this.owner.baseProfile.optInt("gender", -1) == -1) || (this.owner.baseProfile.optInt("birthdate", -1) == -1))
        {
            com.solsatra.android.GAND.engine.Log2.debug("DMKOnline: refreshAndUpdateStandardProfile: Gender or Age of Player  (or both) not set in Standard Profile. Doing it now");
            DmkOnline.updateGenderAndBirthdate();
        }
        // The pending flag is cleared and saved even when neither amount is positive; for example,
        // gems 0 and magic 5 clear the flag and call giveReward(0, 5).
        if ((DmkOnline.getSocialData().rewardPending) || (this.owner.gemRewards > 0) || (this.owner.magicRewards > 0))
        {
            DmkOnline.getSocialData().rewardPending = false;
            DmkOnline.saveSocialData();
            if ((this.owner.gemRewards <= 0) && (this.owner.magicRewards <= 0))
            {
                com.solsatra.android.GAND.engine.Log2.debug("DMKOnline: WARNING => The player had to be rewarded but the amount to reward was <= 0 .....");
            }
            else
            {
                com.solsatra.android.GAND.engine.Log2.debug("DMKOnline: After refreshing standard Profile, we've found a GEMS amount to reward user: " + this.owner.gemRewards);
                com.solsatra.android.GAND.engine.Log2.debug("DMKOnline: After refreshing standard Profile, we've found a MAGIC amount to reward user: " + this.owner.magicRewards);
                Browser.giveReward(this.owner.gemRewards, this.owner.magicRewards);
            }
        }
        // The parent callback runs last, after any reward has been given.
        if (this.owner.parent.callback != null)
            this.owner.parent.callback.onData(result);
    }
}
