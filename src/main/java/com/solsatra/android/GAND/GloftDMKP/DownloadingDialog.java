/*
 * Progress dialog whose bar and text views other code updates; it mirrors its visibility into
 * AutoUpdateManager.isDialogShowing. Back opens a Yes/No confirmation. The static confirmShowing,
 * keyPressedFlag and lastBackTime fields coordinate that confirmation with DialogBackKeyListener
 * and the button listeners. Focus changes and Home update ErrorDialogs.paused.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppPaths;

public final class DownloadingDialog extends javax.microedition.lcdui.BaseDialog {
  /**
   * This field is static, so the value passed to the most recent constructor applies to every
   * instance's onCreate.
   */
  private static boolean showTitle = false;
  
  /**
   * True while the confirmation is open, which stops further Back presses from stacking more
   * dialogs; DialogBackKeyListener clears it when it cancels.
   */
  public static boolean confirmShowing = false;
  public static boolean keyPressedFlag = false;
  public static long lastBackTime = 0L;
  /**
   * Milliseconds after the opening Back press during which Back on the confirmation is ignored.
   */
  public static long backDelay = 1000L;
  
  /**
   * Stays null until onCreate, which runs when the dialog is first shown; progress updates must
   * not come earlier.
   */
  ProgressBar progressBar = null;
  private TextView titleView = null;
  TextView progressText = null;
  int pressCount = 0;
  DownloadingDialog self = null;
  
  private Activity activity;
  
  public DownloadingDialog(Activity activity, boolean showTitle) {
    super(activity);
    this.activity = activity;
    DownloadingDialog.showTitle = showTitle;
  }
  
  /**
   * Both cancel and dismiss clear the flag, because either one can close the dialog.
   */
  public final void cancel() {
    super.cancel();
    AutoUpdateManager.isDialogShowing = false;
  }
  
  public final void dismiss() {
    super.dismiss();
    AutoUpdateManager.isDialogShowing = false;
  }
  
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.self = this;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.layout_downloading_dialog);
    findViewById(R.id.dowloading_icon_loading);
    findViewById(R.id.dowloading_splash_loading);
    this.titleView = ((TextView)findViewById(R.id.tv_downloading_title));
    this.titleView.setSelected(true);
    findViewById(R.id.tv_downloading_text);
    this.progressBar = ((ProgressBar)findViewById(R.id.probar_downloading_dialog_progressbar));
    this.progressText = ((TextView)findViewById(R.id.tv_downloading_dialog_progresstext));
    if (showTitle) {
      String message = this.activity.getResources().getString(R.string.MIDlet_Name);
      this.titleView.setText(Html.fromHtml("<b>" + message + "</b>")); 
    }
  }
  
  /**
   * Consumes every key except Home and Back, which return false. Volume keys are consumed after
   * the music stream is adjusted with the system volume UI shown.
   */
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = true;
    StringBuilder sb = new StringBuilder().append("***** onKeyDown(), keyCode: ").append(keyCode).append(", event: ").append(event);
    if (keyCode == KeyEvent.KEYCODE_HOME) {
      ErrorDialogs.paused = true;
      result = false;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      // When this press opens the confirmation, paused is forced to true just below. When a
      // confirmation is already open, the press only flips paused.
      ErrorDialogs.paused = !ErrorDialogs.paused;
      keyPressedFlag = true;
      if (!confirmShowing) {
        lastBackTime = System.currentTimeMillis();
        ErrorDialogs.paused = true;
        confirmShowing = true;
        javax.microedition.lcdui.SimpleAlertDialog confirmDialog = new javax.microedition.lcdui.SimpleAlertDialog(this.activity);
        int confirmationTextID = R.string.string_confirmation_cancel;
        // For status 2, 3 or 5 the prompt uses the exit text instead of the cancel text.
        if ((AutoUpdateManager.getUpdateStatus() == 2) || (AutoUpdateManager.getUpdateStatus() == 5) || (AutoUpdateManager.getUpdateStatus() == 3)) {
          confirmationTextID = R.string.string_confirmation_exit;
        }
        TextView title = new TextView(this.activity);
        title.setText(this.activity.getResources().getString(confirmationTextID));
        title.setGravity(Gravity.CENTER);
        confirmDialog.setCustomTitle(title);
        confirmDialog.setOnKeyListener(new DialogBackKeyListener(this));
        // Back does not close the confirmation directly; it closes only through
        // DialogBackKeyListener's cancel or the Yes/No buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.setOnCancelListener(new DialogCancelListener(this));
        confirmDialog.setButton3(this.activity.getResources().getString(R.string.string_COMMAND_YES), new ResetDialogClickListener(this));
        confirmDialog.setButton2(this.activity.getResources().getString(R.string.string_COMMAND_NO), new ToggleCancelClickListener(this));
        confirmDialog.show();
      }
      result = false;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      AudioManager manager = (AudioManager)AppPaths.getActivity().getSystemService("audio");
      manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }
    else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      AudioManager manager = (AudioManager)AppPaths.getActivity().getSystemService("audio");
      manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
    return result;
  }
  
  public final void onWindowFocusChanged(boolean hasFocus) {
    new StringBuilder("onWindowFocusChanged hasFocus ===").append(hasFocus);
    // Losing focus pauses and regaining it resumes; the locale is then reapplied.
    ErrorDialogs.paused = !hasFocus;
    super.onWindowFocusChanged(hasFocus);
    ErrorDialogs.updateLocale();
  }
  
  public final void show() {
    super.show();
    AutoUpdateManager.isDialogShowing = true;
  }
}
