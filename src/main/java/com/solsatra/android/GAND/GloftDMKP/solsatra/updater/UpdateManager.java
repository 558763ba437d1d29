/*
 * Runs an in-app self-update as a polling state machine. runStateMachine blocks its caller while
 * it checks for a newer build through UpdateChecker, waits for the user's choice and the download,
 * and finally launches the package installer. Dialog tasks and listeners in the same package read
 * versionInfo, strings and dialog directly and call setState, which is how user choices move the
 * machine out of its waiting states. Only ST_DONE leaves the loop, and a completed download ends
 * the process instead of returning. The result of the last successful check is stored in the
 * UpdateControl preferences so that a failed check can still decide whether to block.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.AlertDialog2;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.CheckingDialog;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupDialog;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.FileProvider;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.StringResources;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.updater.ConnectionWatcher;

import java.io.File;

public class UpdateManager {
   public static final String TAG = "Updater";
   /**
    * Holds check and download progress, which the loop polls through isDone and isFailed; the
    * listeners also start downloads on it.
    */
   protected UpdateChecker versionInfo = null;
   Activity activity;
   /**
    * Never assigned in this class, yet MobileDataCancelListener uses it as the download progress
    * dialog, so it must be set before that listener runs.
    */
   AlertDialog2 dialog;
   PopupDialog errorDialog = null;
   private ConnectionWatcher downloader;
   /**
    * Starts at ST_NEW_VERSION_CHECK and afterwards changes through setState, both here and from
    * the dialog listeners.
    */
   UpdateState state;
   private CheckingDialog loadingDialog;
   StringResources strings;

   /**
    * The package manager comes from GameConfig's context, not from the activity passed in.
    */
   public UpdateManager(Activity activity) {
      this.downloader = new ConnectionWatcher();
      this.state = UpdateState.ST_NEW_VERSION_CHECK;
      this.activity = activity;
      this.versionInfo = new UpdateChecker();
      this.strings = StringResources.getInstance();
      this.versionInfo.setPackageManager(GameConfig.getInstance().getContext().getPackageManager());
      this.loadingDialog = new CheckingDialog();
   }

   void setState(UpdateState newState) {
      this.state = newState;
      Logger.log("Updater", "Change state: " + this.state);
   }

   /**
    * Hides the checking spinner before posting the dialog; the context from AppSettingsUtils must
    * be an Activity, or the cast throws ClassCastException.
    */
   private void showUpdateDialog(boolean mandatory) {
      this.loadingDialog.dismiss();
      ((Activity) AppSettingsUtils.getContext()).runOnUiThread(new UpdateDialogTask(this, mandatory));
   }

   final void finishUpdate() {
      this.setState(UpdateState.ST_DONE);
   }

   protected void showErrorDialog(String title, String message, String laterText, String retryText, boolean mandatory) {
      this.loadingDialog.dismiss();
      // ErrorDialogTask takes message before title and retryText last; MobileDataCancelListener
      // later compares the stored message against UPDATE_FAIL_MESSAGE.
      this.activity.runOnUiThread(new ErrorDialogTask(this, message, title, laterText, mandatory, retryText));
   }

   /**
    * Blocks until ST_DONE and then always returns true; a successful download never returns
    * because the process is killed.
    */
   public boolean runStateMachine() {
      // The condition always holds; the loop is only left through the ST_DONE state
      while (this.state != UpdateState.ST_DONE || this.state != UpdateState.ST_ERROR) {
         // Every case except ST_DONE ends in continue, so only ST_DONE reaches the break after the
         // switch.
         switch (this.state) {
            case ST_NEW_VERSION_CHECK:
               // A connectivity type of zero skips the check and shows the no-internet popup with
               // later and retry choices.
               if (DeviceInfo.getInstance().getCurrentConnectivityType() != 0) {
                  this.loadingDialog.show(this.activity, this.strings.getString("UPDATE_CHECKING_NEW_VERSION"));
                  this.versionInfo.setApkFileName("update.apk");
                  // Any update.apk left from an earlier run is deleted first, so
                  // ST_NEW_VERSION_DOWNLOAD only finds a file from this run's download.
                  File oldFile = new File(this.versionInfo.getApkPath());
                  Logger.log("Updater", "Old file: " + this.versionInfo.getApkPath());
                  if (oldFile.exists()) {
                     Logger.log("Updater", "Deleting already isntalled file: " + this.versionInfo.getApkPath());
                     oldFile.delete();
                  }

                  Logger.log("Updater", "Checking for new version");
                  // The watcher starts before the check and is stopped only in ST_DONE, so it
                  // stays active through the download as well.
                  this.downloader.start(new DownloadProgressListener(this));
                  this.versionInfo.checkForUpdate();
                  this.setState(UpdateState.ST_NEW_VERSION_WAIT);
               } else {
                  this.setState(UpdateState.ST_NEW_VERSION_ERROR);
                  this.showErrorDialog("", this.strings.getString("UPDATE_NO_INTERNET_MESSAGE"), this.strings.getString("UPDATE_LATER"), this.strings.getString("TRY_AGAIN"), this.versionInfo.isMandatory());
               }
               continue;
            case ST_NEW_VERSION_WAIT:
               // Until the check ends this case just loops; once done it finishes, asks the user
               // or shows an error, and then hides the spinner.
               if (this.versionInfo.isDone()) {
                  Logger.log(this.TAG, "CRASH Version Installed is null ? " + (GameConfig.getInstance().getMidletVersion() == null));

                  try {
                     if (!this.versionInfo.isFailed()) {
                        Logger.log(this.TAG, "Installed version: " + GameConfig.getInstance().getMidletVersion());
                        Logger.log(this.TAG, "Server version: " + this.versionInfo.getNewVersion());
                        Logger.log(this.TAG, "Server wrapper version: " + this.versionInfo.getWrapperVersion());
                        Logger.log(this.TAG, "Wrapper Version Installed: " + GameConfig.getInstance().getWrapperVersion());
                        Logger.log(this.TAG, "CRASH 00001 ");
                        boolean updateRequired = true;
                        // An update is needed only when the server version is newer; for example
                        // installed 1.2 against server 1.10 gives -1 and an update, while 1.0
                        // against 1 compares equal and needs none.
                        if (compareVersions(GameConfig.getInstance().getMidletVersion(), this.versionInfo.getNewVersion()) >= 0) {
                           updateRequired = false;
                        }

                        // The wrapper version counts only when the app version is current and the
                        // server sent one; for example installed wrapper 3 against server 3.1
                        // still requires an update.
                        if (!updateRequired && !this.versionInfo.getWrapperVersion().isEmpty()
                              && compareVersions(GameConfig.getInstance().getWrapperVersion(), this.versionInfo.getWrapperVersion()) < 0) {
                           updateRequired = true;
                        }

                        Logger.log(this.TAG, "updateRequired: " + updateRequired);
                        if (!updateRequired) {
                           this.finishUpdate();
                        } else {
                           // Stored so that a later failed check can compare against the last
                           // known server versions and mandatory flag.
                           AppSettingsUtils.setPreference("version", (Object) this.versionInfo.getNewVersion(), "UpdateControl");
                           AppSettingsUtils.setPreference("wrapper-version", (Object) this.versionInfo.getWrapperVersion(), "UpdateControl");
                           AppSettingsUtils.setPreference("x-mandatory", this.versionInfo.isMandatory(), "UpdateControl");
                           this.setState(UpdateState.ST_NEW_VERSION_CONFIRMATION);
                           this.showUpdateDialog(this.versionInfo.isMandatory());
                        }
                     } else {
                        Logger.log(this.TAG, "CRASH 00002 ");
                        // Fall back to the versions stored by the last successful check
                        boolean updateRequired;
                        // The fallback uses plain string comparison, not compareVersions, so any
                        // difference from the stored version, older or newer, counts as needing an
                        // update; an empty stored value means no earlier check, so no update.
                        if (!AppSettingsUtils.getPreferenceString("version", "", "UpdateControl").isEmpty()
                              && GameConfig.getInstance().getMidletVersion().compareTo(AppSettingsUtils.getPreferenceString("version", "", "UpdateControl")) != 0) {
                           updateRequired = true;
                        } else {
                           updateRequired = false;
                        }

                        if (!updateRequired && !AppSettingsUtils.getPreferenceString("wrapper-version", "", "UpdateControl").isEmpty()
                              && GameConfig.getInstance().getWrapperVersion().compareTo(AppSettingsUtils.getPreferenceString("wrapper-version", "", "UpdateControl")) != 0) {
                           updateRequired = true;
                        }

                        Logger.log(this.TAG, "updateRequired: " + updateRequired);
                        if (!updateRequired) {
                           this.finishUpdate();
                        } else if (!AppSettingsUtils.getPreferenceBoolean("x-mandatory", true, "UpdateControl")) {
                           this.finishUpdate();
                        } else {
                           this.setState(UpdateState.ST_NEW_VERSION_ERROR);
                           this.showErrorDialog("", this.strings.getString("UPDATE_NO_INTERNET_MESSAGE"), this.strings.getString("UPDATE_LATER"), this.strings.getString("TRY_AGAIN"), this.versionInfo.isMandatory());
                        }
                     }
                  } catch (Exception e) {
                     Logger.log(this.TAG, "ERROR 0001");
                     e.printStackTrace();
                     // Rethrown after logging, so a failure such as a null installed version in
                     // compareVersions leaves runStateMachine with the exception.
                     throw e;
                  }

                  this.loadingDialog.dismiss();
               }
               continue;
            // Idles while the update dialog waits for the user; a listener moves the state on.
            case ST_NEW_VERSION_CONFIRMATION:
               try {
                  Thread.sleep(100L);
               } catch (Exception e) {
               }
               continue;
            case ST_NEW_VERSION_MOBILE_DATA_DOWNLOAD:
               try {
                  Thread.sleep(100L);
               } catch (Exception e) {
               }
               continue;
            // Polls every 100 ms until the download ends.
            case ST_NEW_VERSION_DOWNLOAD:
               if (this.versionInfo.isDone()) {
                  if (!this.versionInfo.isFailed()) {
                     File apkFile = new File(this.versionInfo.getApkPath());
                     if (apkFile.exists()) {
                        Logger.log("Updater", "File exists!!!");
                        // Made readable by all, because below API 24 the installer gets a plain
                        // file URI to this file.
                        apkFile.setReadable(true, false);
                     }

                     Intent installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
                     if (Build.VERSION.SDK_INT >= 24) {
                        Context context = GameConfig.getInstance().getContext();
                        // The authority is the package name plus .provider and must match the
                        // authority the provider is registered under.
                        installIntent.setData(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile));
                        // New task, clear top, grant (persistable) read access to the content URI
                        installIntent.setFlags(335544385);
                     } else {
                        installIntent.setData(Uri.fromFile(apkFile));
                     }

                     this.activity.startActivity(installIntent);
                     Logger.log(this.TAG, "mUpdater.isMandatoryUpdate(): " + this.versionInfo.isMandatory());
                     // Finishing the activity and killing the process means no later case runs;
                     // the installer takes over.
                     this.activity.finish();
                     Process.killProcess(Process.myPid());
                  } else {
                     this.setState(UpdateState.ST_NEW_VERSION_ERROR);
                     // Using UPDATE_FAIL_MESSAGE here is what lets MobileDataCancelListener offer
                     // the mobile-data route on retry.
                     this.showErrorDialog(this.strings.getString("UPDATE_FAIL"), this.strings.getString("UPDATE_FAIL_MESSAGE"), this.strings.getString("UPDATE_LATER"), this.strings.getString("TRY_AGAIN"), this.versionInfo.isMandatory());
                  }
               } else {
                  try {
                     Thread.sleep(100L);
                  } catch (Exception e) {
                  }
               }
               continue;
            case ST_NEW_VERSION_ERROR:
               try {
                  // Idles until the error popup's action changes the state.
                  Thread.sleep(100L);
               } catch (Exception e) {
               }
               continue;
            case ST_DONE:
               this.downloader.stop();
               // This break only leaves the switch; the break after the switch then leaves the
               // while loop.
               break;
            default:
               continue;
         }

         break;
      }

      return true;
   }

   public boolean isMandatory() {
      return this.versionInfo.isMandatory();
   }

   /**
    * Compares dotted versions part by part, with missing parts counting as 0; it returns negative,
    * zero or positive like compareTo, and a null argument throws NullPointerException.
    */
   public static int compareVersions(String a, String b) {
      String[] pa = a.split("\\.");
      String[] pb = b.split("\\.");
      for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
         String x = i < pa.length ? pa[i].trim() : "0";
         String y = i < pb.length ? pb[i].trim() : "0";
         int c;
         try {
            // A part that is not a number or is too big for a long throws here and is compared as
            // text, so 2 against 10 compares as numbers but 2a against 10a is positive.
            c = Long.compare(Long.parseLong(x), Long.parseLong(y));
         } catch (NumberFormatException e) {
            c = x.compareTo(y);
         }
         if (c != 0) {
            return c;
         }
      }
      return 0;
   }
}
