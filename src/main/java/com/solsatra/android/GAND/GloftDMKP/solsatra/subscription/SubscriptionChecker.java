/*
 * Runs a one-pass subscription check for an activity and marks it invalid when the check fails.
 * SubscriptionManager decides whether an online check is needed and reports the last error. On
 * failure, a popup task is posted with runOnUiThread, so validate itself may run off the UI
 * thread. The dialog tasks and listeners reach back into the package-private fields activity,
 * validator, settings, dialog and infoDialog.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.subscription;

import android.app.Activity;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.AlertDialog2;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupDialog;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper.universal.UniversalWrapper;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.StringResources;

public class SubscriptionChecker
{
  /**
   * Log tag shared by the dialog tasks and listeners in this package.
   */
  public static String TAG = SubscriptionChecker.class.getSimpleName();
  
  AlertDialog2 dialog;
  
  PopupDialog infoDialog;
  
  SubscriptionManager validator = null;
  private SubscriptionState state = SubscriptionState.ST_SUBSCRIPTION_CHECK;
  
  /**
   * Set on any failed check; it is never cleared, so it stays true once set.
   */
  private boolean invalid = false;
  Activity activity;
  StringResources settings;
  
  public SubscriptionChecker(Activity mAct)
  {
    activity = mAct;
    validator = new SubscriptionManager();
    settings = StringResources.getInstance();
  }
  
  private void setState(SubscriptionState s)
  {
    state = s;
    Logger.log(TAG, "Change state: " + state);
  }
  
  /**
   * Hides the checking dialog before posting the no-network popup.
   */
  private void showDialog(String title, String message, String btnMessage)
  {
    UniversalWrapper.getInstance().hideCheckingDialog();
    activity.runOnUiThread(new ErrorDialogTask(this, message, title, btnMessage));
  }
  
  public boolean isInvalid()
  {
    return invalid;
  }
  
  /**
   * Always returns true, so callers must read isInvalid for the outcome. The loop body runs once
   * because the only handled state moves straight to ST_DONE. State is never reset, so a second
   * call skips the check and returns immediately.
   */
  public boolean validate()
  {
    while (state != SubscriptionState.ST_DONE) {
      switch (state) {
      case ST_SUBSCRIPTION_CHECK: 
        if (validator.needsOnlineValidation()) {
          Logger.log(TAG, "Need validation");
          if (validator.validateFromServer()) {
            Logger.log(TAG, "Online Validate Success");
          } else {
            Logger.log(TAG, "LastError: " + validator.getLastError());
            Logger.log(TAG, "Invalid subscription");
            invalid = true;
            // No network leads to the Wi-Fi settings popup; every other failure leads to the
            // expired popup, which picks its text by error.
            if (validator.getLastError() == SubscriptionError.ERROR_NO_NETWORK) {
              showDialog(settings.getString("SUB_NO_INTERNET_TITLE"), settings.getString("SUB_NO_INTERNET_MESSAGE"), settings.getString("GO_TO_SETTING"));
            } else {
              showExpiredDialog();
            }
          }
        } else {
          // Even without an online check, an expired license still marks the checker invalid.
          Logger.log(TAG, "No need online validation, but still need to check PID expiration");
          if (validator.isLicenseExpired()) {
            Logger.log(TAG, "Expired PID");
            invalid = true;
            showExpiredDialog();
          }
        }
        setState(SubscriptionState.ST_DONE);
      }
    }
    return true;
  }
  
  /**
   * Shared by both failure paths in validate; it hides the checking dialog before posting the task
   * to the UI thread.
   */
  public void showExpiredDialog()
  {
    UniversalWrapper.getInstance().hideCheckingDialog();
    activity.runOnUiThread(new ExpiredDialogTask(this));
  }
}
