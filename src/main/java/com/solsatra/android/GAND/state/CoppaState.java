/*
 * Singleton state that runs the COPPA age and consent step before play. On entry it refreshes age
 * data and, on a reload, captures the current screen layers. On the second update frame it either
 * continues at once, restores an age stored in the online profile, or registers the COPPA screens.
 * On later frames it shows the notification dialog through CoppaAnswerCallback when COPPA is
 * required. continueAfterCoppa leaves to TycoonGameState, restoring the captured layers, on a
 * reload, and otherwise goes through loading to StateFacebookLogin.
 */
package com.solsatra.android.GAND.state;

import android.os.Build;

import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.util.dialog.DialogContent;
import com.solsatra.android.GAND.util.dialog.PopupDialog;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.HelpScreen2;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.Notifications;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.net.OnlineUtils;
import javax.microedition.midlet.MIDlet;

public final class CoppaState extends ResourceLoader
{
  private static CoppaState instance = null;
  
  public static CoppaState getInstance() {
    if (instance == null) {
      instance = new CoppaState();
    }
    return instance;
  }
  




  /**
   * Set through setCoppaRequired, which also saves RMS mask 1; from the third frame on, onUpdate
   * does nothing while this is false.
   */
  private boolean coppaRequired = false;
  /**
   * Set by requestReload when the step is re-run from a game and cleared in onTouch on exit; it
   * picks the exit target and whether layers are kept.
   */
  private boolean reloadRequested = false;
  
  /**
   * Layers captured in onEnter during a reload; continueAfterCoppa hands them back to
   * ScreenManager, then nulls each slot and the array.
   */
  private GUILayer[] coppaScreens = null;
  
  /**
   * Persists across entries because the state is a singleton; onEnter clears it only when
   * UserAge.getGender() returns 0.
   */
  boolean coppaAnswered;
  
  /**
   * Set just before the dialog is shown so the following frames neither show it again nor continue
   * while it is open; the answer callbacks clear it.
   */
  boolean coppaAdultSent;
  
  /**
   * On a reload the switch passes enterAlternate true, so DialogManager calls TycoonGameState's
   * onExit instead of onEnter; otherwise it loads StateFacebookLogin with loading type 3.
   */
  final void continueAfterCoppa()
  {
    if (reloadRequested)
    {
      if (coppaScreens != null)
      {
        ScreenManager.setLayers(coppaScreens);
        for (int i = 0; i < coppaScreens.length; i++) {
          coppaScreens[i] = null;
        }
        coppaScreens = null;
      }
      DialogManager.getInstance().requestSwitch(TycoonGameState.getInstance(), true);
    }
    else
    {
      DialogManager.getInstance().switchStateThroughLoading(StateFacebookLogin.getInstance(), 3, "Loading...");
    }
  }
  
  /**
   * Reads instance directly without creating it, so getInstance must already have run.
   */
  public static void requestReload() {
    instance.reloadRequested = true;
  }
  
  public static void setCoppaRequired(boolean required)
  {
    getInstance().coppaRequired = required;
    RmsManager.saveMask(1);
  }
  
  @Override
  final int getProgressWeight() { return 15; }
  

  @Override
  final void onEnter()
  {
    UserAge.detectRegions();
    UserAge.acceptDisclaimer();
    
    if (reloadRequested) {
      coppaScreens = ScreenManager.getLayers();
    }
    if (UserAge.getGender() == 0) {
      coppaAnswered = false;
    }
  }
  












  @Override
  final void onExit() {}
  











  @Override
  final void onUpdate()
  {
    InputState.update();
    ScreenManager.update();
    
    GameEvents.isSupported();
    
    // DialogManager zeroes stateFrames on entry and increments it before each onUpdate, so the
    // first call sees 1; frame 2 makes the one-time decision and frames from 3 on poll for the
    // dialog.
    if (DialogManager.getInstance().stateFrames >= 2L)
    {
      if (DialogManager.getInstance().stateFrames == 2L)
      {
        // When both UserAge.isExtraFlag() and UserAge.isWasItaly() are false, the age flow is
        // skipped entirely.
        if ((!UserAge.isExtraFlag()) && (!UserAge.isWasItaly()))
        {
          continueAfterCoppa();
        }
        else
        {
          com.solsatra.android.GAND.util.dialog.DialogManager.add(new PopupDialog(false, false, false, -2, 64, DialogContent.createPromptAction()));
          UserAge.alwaysTrueN();
          if ((UserAge.isDisclaimerAccepted()) && (!UserAge.isAgeSkipped()))
          {
            continueAfterCoppa();
          }
          else
          {
            // An age already stored in the online profile skips the prompt.
            boolean hasStoredAge = false;
            if ((!OnlineUtils.isEmpty(DmkOnline.getPlayerProgress())) && 
              (!OnlineUtils.isEmpty(DmkOnline.getPlayerProgress().getCoppaInfo())))
            {
              // optInt with default -1 treats a missing "age" key as no stored age.
              if (DmkOnline.getPlayerProgress().getCoppaInfo().optInt("age", -1) != -1) {
                hasStoredAge = true;
              }
            }
            
            if ((hasStoredAge) && (!UserAge.isAgeSkipped()))
            {
              UserAge.loadFromJson(DmkOnline.getPlayerProgress().getCoppaInfo());
              UserAge.refreshAgeServices();
              continueAfterCoppa();
            }
            else
            {
              if (reloadRequested) {
                ScreenManager.clearLayers(false);
              } else {
                ScreenManager.clearAllLayers();
              }
              
              ScreenManager.registerLayer(140);
              ScreenManager.registerLayer(141);
              ScreenManager.registerLayer(143);
              
              UserAge.alwaysTrueN();
              if (!UserAge.isDisclaimerAccepted())
              {
                // A ready launcher accepts the disclaimer and sets coppaRequired, which turns on
                // the dialog polling of later frames.
                if (GameLauncher.isReady())
                {
                  UserAge.acceptDisclaimer();
                  setCoppaRequired(true);


                }
                else
                {


                  HelpScreen2.getInstance().setMode(0);
                }
              }
              
              Log2.reservedLog("Enter: COPPA");
              
              RmsManager.saveMask(1);
            }
          }
        }
      }
      else {
        // Reached from frame 3 on.
        if (!coppaRequired) {
          return;
        }
        UserAge.alwaysTrueT();
        // Without push notification support there is nothing to ask, so notifications are turned
        // off and the step ends.
        if (!Notifications.hasPushNotification()) {
          Notifications.setNotificationsEnabled(false, false);
          continueAfterCoppa();
        }
        else if ((!coppaAnswered) && (!coppaAdultSent) && (Notifications.hasPushNotification()))
        {
          AdManager.resetLoadingTimers();
          
          Log2.getMidlet();
          // When MIDlet.getSdkVersion() is at least 33 and MIDlet.requestNotificationPermission() is false, notifications are set
          // directly and no dialog is shown.
          if (MIDlet.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU) {
            Log2.getMidlet();
            if (!MIDlet.requestNotificationPermission()) {
              Notifications.setNotificationsEnabled(UserAge.alwaysTrueU(), true);
              continueAfterCoppa();
              return;
            }
          }
          coppaAdultSent = true;
          UserAge.alwaysTrueT();
          Log2.reservedLog("COPPA adult " + true);
          GameEvents.isSupported();
          Analytics.logEvent(34);
          ScreenManager.showDialog(StringTable.getString(8282), StringTable.getString(32862), null, new CoppaAnswerCallback(this), new CoppaDialogTexts(this, 8282), 1, null); return;
        }
        
        else if (!coppaAdultSent) { continueAfterCoppa();
        }
      }
    }
  }
  
  @Override
  final void onDraw() {
    SpriteBank.configure(0, 0, 0, false);
    ScreenManager.render();
  }
  
  @Override
  final void onTouch()
  {
    // DialogManager calls onTouch on the state being left, so the next entry counts as a first run
    // unless requestReload is called again.
    reloadRequested = false;
    int iapState = IapStateMachine.getInstance().state;
    new StringBuilder("---- State COPPA -> IAP STATE = ").append(iapState);
    
    GameEvents.isSupported();
    // Only a signed-in player gets a profile refresh; its data callback then starts the promo.
    if (DmkOnline.isSignedIn()) {
      DmkOnline.refreshStandardProfile(new CoppaCloseCallback(this));
    }
  }
  
  @Override
  final void onFinish() {}
  
  @Override
  final void onTick(int event) {}
}
