/*
 * Handles the two outcomes of the savegame conflict dialog that LoadCloudSaveCallback shows:
 * onOpen calls keepRemoteSave and onClose applies CODE_ERROR. Both clear conflictOpen, which lets
 * a later conflict show the dialog again.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ConflictDialogListener implements StateListener {
  ConflictDialogListener(LoadCloudSaveCallback paramLoadCloudSaveCallback) {}
  
  @Override
  public final void onOpen() {
    Analytics.logEvent(31);
    DmkOnline.conflictOpen = false;
    SavegameConflictSolver.keepRemoteSave(true, false, false);
  }
  
  @Override
  public final void onClose() {
    Analytics.logEvent(29);
    DmkOnline.conflictOpen = false;
    DmkOnline.applyConflictAction(ActionCodes.CODE_ERROR);
  }
}
