/*
 * Handles how a Facebook login ends, both as the result callback of the login and as the listener
 * of its own dialogs. Success closes the loading layer and gives the one-time login reward through
 * a reward dialog that receives this object; otherwise it finishes the step. Failure refreshes
 * ads, shows a pending promo or resumes, and then either finishes the step at once or opens an
 * error dialog whose listeners call back into finishLoginStep. Every path leaves through
 * finishLoginStep, where the step byte decides whether cloud saves are checked before DmkOnline
 * moves to the next state.
 */
package com.solsatra.android.GAND.social;

public class FacebookLoginCallback2 implements com.solsatra.android.GAND.screens.listener.StateListener, com.solsatra.callback.ResultCallback
{
    /**
     * Optional and public, so any caller may set it; onStatus calls its onStop and onData calls
     * its onStart, and both are skipped while it is null.
     */
    public com.solsatra.android.GAND.engine.ResetListener stateListener;
    /**
     * Fixed by the constructor; it is read only by finishLoginStep.
     */
    private byte step;

    public FacebookLoginCallback2(byte step)
    {
        this.step = step;
    }

    public final void finishLoginStep()
    {
        switch (this.step)
        {
            // Case 0 has no break and falls through into default: step 0 checks cloud savegames
            // and then moves to the next state, while any other step only moves to the next state.
            case 0:
                com.solsatra.android.GAND.state.StateFacebookLogin.getInstance().checkCloudSavegames();
            default:
                DmkOnline.goToNextState();
        }
    }

    @Override
    public final void onStatus(int errorType)
    {
        com.solsatra.android.GAND.engine.Log2.debug("----------   FacebookLoginCallback() -> errorType = " + errorType);
        // For example, error 1 while online gives notCancelled true and recoverable false, so
        // GameEvents.isSupported() is called; error 2005 skips that call.
        boolean notCancelled = (2005 != errorType) && (1010 != errorType);
        boolean recoverable = (2013 != errorType) && (2002 != errorType) && (1 != errorType) && (DmkOnline.isOnline());
        if ((notCancelled) && (!recoverable))
                com.solsatra.android.GAND.events.GameEvents.isSupported();
        // Ads are refreshed only when an AdManager instance exists and also reports itself
        // initialized.
        if ((com.solsatra.android.GAND.ads.AdManager.getInstance() != null) && (com.solsatra.android.GAND.ads.AdManager.isInitialized()))
            com.solsatra.android.GAND.ads.AdManager.refresh(DmkOnline.getAdScreen(), false);
        // Only one of the two runs: a pending promo takes the place of resuming after login.
        if (PromoManager2.hasPendingPromo())
        {
            PromoManager2.showPendingPromo();
        }
        else
        {
            DmkOnline.resumeAfterLogin();
        }

        if (this.stateListener != null)
            this.stateListener.onStop();
        com.solsatra.android.GAND.screens.LoadingLayer.close();
        com.solsatra.android.GAND.engine.Log2.info("Facebook", "State_InitialFacebookLogin: ERROR WHEN DOING FB LOGIN. Offer retrying or skip step and go to next State");
        // Errors 2005, 1010 and 2013 end the step at once with no dialog.
        if ((errorType == 2005) || (errorType == 1010) || (errorType == 2013))
        {
            finishLoginStep();
            return;
        }
        // Error 2002 gets its own dialog (strings 8343/8342), whose FacebookRetryListener open
        // action only finishes the step.
        if (errorType == 2002)
        {
            com.solsatra.android.GAND.balance.Analytics.trackEvent(33);
            com.solsatra.android.GAND.screens.ScreenManager.showDialog(com.solsatra.android.GAND.balance.StringTable.get(8343), com.solsatra.android.GAND.balance.StringTable.get(8342), null, new FacebookRetryListener(this), new FacebookRetryDismissal(this));
            return;
        }
        // All other error codes reach this point and track event 33.
        com.solsatra.android.GAND.balance.Analytics.trackEvent(33);
        // Offline: the dialog's open action finishes the step and does not try the login again.
        if (!DmkOnline.isOnline())
        {
            com.solsatra.android.GAND.balance.Analytics.trackEvent(33);
            com.solsatra.android.GAND.screens.ScreenManager.showDialog(com.solsatra.android.GAND.balance.StringTable.get(8300), com.solsatra.android.GAND.balance.StringTable.get(8301), null, new FacebookFallbackRetryListener(this), new FacebookSkipDismissal(this));
            return;
        }

        // Online: FacebookFallbackListener either retries the login with this object as its result
        // callback, or shows the offline dialog if the connection dropped in the meantime.
        com.solsatra.android.GAND.screens.ScreenManager.showDialog(com.solsatra.android.GAND.balance.StringTable.get(8204), com.solsatra.android.GAND.balance.StringTable.get(8231), null, null, new FacebookFallbackListener(this, this), new FacebookNoSkipDismissal(this));
    }

    /**
     * As a dialog listener: saves social data, queues CODE_RETRY, and then finishes the login
     * step.
     */
    @Override
    public void onOpen()
    {
        com.solsatra.android.GAND.balance.Analytics.trackEvent(31);
        DmkOnline.saveSocialData();
        DmkOnline.queueAction(ActionCodes.CODE_RETRY);
        finishLoginStep();
    }

    @Override
    public void onClose()
    {
        com.solsatra.android.GAND.balance.Analytics.trackEvent(29);
    }

    @Override
    public final void onData(Object result)
    {
        com.solsatra.android.GAND.screens.LoadingLayer.close();
        com.solsatra.android.GAND.engine.Log2.debug("FacebookLoginCallback: Full Process of Facebook Login was successful. Continue to next state");
        // The flag is set before the reward dialog opens, so a later successful login does not pay
        // again; finishLoginStep is called here only in the branch where the reward was already
        // given.
        if (!DmkOnline.getSocialData().facebookRewardGiven)
        {
            com.solsatra.android.GAND.ads.AdManager.logReward(0, 20, 0, 220977, 0, 0);
            com.solsatra.android.GAND.engine.Log2.debug("FacebookLoginCallback: Reward for Facebook Login wasn't given yet. DO IT NOW !");
            DmkOnline.getSocialData().facebookRewardGiven = true;
            // Layer 21 is registered and raised to the top before the reward dialog is launched.
            com.solsatra.android.GAND.screens.ScreenManager.registerLayer(21);
            com.solsatra.android.GAND.screens.ScreenManager.moveLayer21ToTop(21);
            com.solsatra.android.GAND.screens.QuestRewardDialog.launchWithGems(com.solsatra.android.GAND.engine.TimeUtil.getConfigValue(1778036954), 8258, 28679, this, "Gift_Received");
        }
        else
        {
            finishLoginStep();
        }
        // onStart and onFacebookLogin run on both branches, after the reward decision.
        if (this.stateListener != null)
            this.stateListener.onStart();
        DmkOnline.onFacebookLogin();
    }
}
