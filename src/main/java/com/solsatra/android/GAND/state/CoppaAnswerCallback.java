/*
 * Handles the two answers to the COPPA notification dialog that CoppaState shows. Each answer sets
 * coppaAnswered, logs its analytics event, sets the notification preference and clears
 * coppaAdultSent on the shared CoppaState. It then refreshes the ad timer flags and calls
 * continueAfterCoppa to leave the COPPA step. onOpen may ask for the system notification
 * permission on newer SDKs; onClose always turns notifications off.
 */
package com.solsatra.android.GAND.state;

import android.os.Build;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.Notifications;
import com.solsatra.android.GAND.ads.AdManager;
import javax.microedition.midlet.MIDlet;

final class CoppaAnswerCallback implements StateListener
{
  /**
   * Shared with the state that showed the dialog; once coppaAnswered is set here,
   * CoppaState.onUpdate no longer takes its dialog branch.
   */
  private CoppaState coppaState;
  
  CoppaAnswerCallback(CoppaState coppaState)
  {
    this.coppaState = coppaState;
  }
  
  @Override
  public final void onOpen() {
    coppaState.coppaAnswered = true;
    Analytics.logEvent(31);
    Log2.getMidlet();
    // When MIDlet.getSdkVersion() is at least 33 and MIDlet.requestNotificationPermission() is true, notifications are turned off and
    // MIDlet.askNotificationPermission() is called instead of enabling them.
    if (MIDlet.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU) {
      Log2.getMidlet();
      if (MIDlet.requestNotificationPermission()) {
        coppaState.coppaAnswered = true;
        Notifications.setNotificationsEnabled(false, false);
        Log2.getMidlet();
        MIDlet.askNotificationPermission();
        coppaState.coppaAdultSent = false;
      } else {
        coppaState.coppaAnswered = true;
        Notifications.setNotificationsEnabled(UserAge.alwaysTrueU(), true);
        coppaState.coppaAdultSent = false;
      }
    } else {
      Notifications.setNotificationsEnabled(UserAge.alwaysTrueU(), true);
      coppaState.coppaAdultSent = false;
    }
    AdManager.updateTimerFlags();
    coppaState.continueAfterCoppa();
  }
  
  @Override
  public final void onClose() {
    coppaState.coppaAnswered = true;
    Analytics.logEvent(29);
    Notifications.setNotificationsEnabled(false, false);
    coppaState.coppaAdultSent = false;
    AdManager.updateTimerFlags();
    coppaState.continueAfterCoppa();
  }
}
