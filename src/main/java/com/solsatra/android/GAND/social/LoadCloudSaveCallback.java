/*
 * Handles the download of the last cloud savegame and decides how it relates to the local game.
 * The received byte arrays are checked for file count and structure, stored in
 * SavegameConflictSolver.downloadedCloudSave, and compared with the local city. The comparison
 * result picks one path: keep the local save, keep the remote one, show a conflict dialog, or run
 * a full conflict resolution. Both methods first clear the saving flag and close the loading
 * layer. Every path then reports to the caller's callback, except result 3, which hands that
 * callback to resolveCloudConflict.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.callback.ResultCallback;

final class LoadCloudSaveCallback implements ResultCallback {
  private ResultCallback callback;
  
  /**
   * Passed to keepLocalSave when the local save is better, and gates the CODE_RETRY action when
   * both saves are the same.
   */
  private boolean keepLocal;
  
  LoadCloudSaveCallback(ResultCallback callback, boolean keepLocal) {
    this.callback = callback;
    this.keepLocal = keepLocal;
  }
  
  @Override
  public final void onStatus(int status) {
    DmkOnline.setSavingInProgress(false);
    LoadingLayer.close();
    Log2.reservedLog("DMKOnline: Load SaveGame from Cloud ERROR: " + status);
    this.callback.onStatus(status);
  }
  
  @Override
  public final void onData(Object data) {
    int result;
    DmkOnline.setSavingInProgress(false);
    LoadingLayer.close();
    if (data == null) {
      Log2.reservedLog("DMKOnline: loadLastSaveGameFromCloudAndCheckForConflictsProcess: No Savegame found in GLCloud for this user yet.");
      // A missing savegame is reported as data, the noSaveGameValue marker, not as an error.
      this.callback.onData(DmkOnline.noSaveGameValue);
    } else {
      Log2.reservedLog("DMKOnline: Got remote savegame");
      byte[][] arrayOfByte = (byte[][])data;
      // The cloud save must hold one array per local storage file. A mismatch is reported as
      // status 4001 and a failed structure check as -1, and both drop any earlier downloaded copy.
      if (arrayOfByte.length != RmsManager.fileCount) {
        Log2.reservedLog("DMKOnline: ERROR: The number of byte[] arrays received from Cloud doesn't have the correct size. Expected: " + RmsManager.fileCount + " | Have: " + arrayOfByte.length);
        this.callback.onStatus(4001);
        SavegameConflictSolver.downloadedCloudSave = null;
      } else {
        Log2.reservedLog("DMKOnline: Checking if Remote Savegame has a correct structure");
        if (!RmsManager.isSavegameValid(arrayOfByte)) {
          Log2.reservedLog("DMKOnline: ERROR: The Remote Savegame received doesn't have the correct structure. CAN'T USE THIS RMS");
          this.callback.onStatus(-1);
          SavegameConflictSolver.downloadedCloudSave = null;
        } else {
          SavegameConflictSolver.downloadedCloudSave = arrayOfByte;
          com.solsatra.android.GAND.city.CityManager localCity = CityManager.getCityOrPending();
          if (localCity == null)
            localCity = CityManager.readCityFromStorage(); 
          // With no local city at all, the remote save wins outright as result 2, without any
          // comparison.
          if (localCity == null) {
            result = 2;
          } else {
            result = SavegameConflictSolver.compareSavegames(DmkOnline.userData, localCity, arrayOfByte);
          } 
          // Negative results only log an error and then report FALSE.
          switch (result) {
            case -4:
              Log2.reservedLog("DMKOnline: loadLastSaveGameFromCloudAndCheckForConflictsProcess: COULDN'T LOAD THE CLOUD SAVEGAME CORRECTLY: NOT THE SAME VERSION");
              break;
            case -3:
              Log2.reservedLog("DMKOnline: loadLastSaveGameFromCloudAndCheckForConflictsProcess: ERROR : DIDN'T FIND CORRECT DATA FOR SOCIAL");
              break;
            case -2:
              Log2.reservedLog("DMKOnline: loadLastSaveGameFromCloudAndCheckForConflictsProcess: ERROR : DIDN'T FIND CORRECT DATA FOR CITY");
              break;
            case -1:
              Log2.reservedLog("DMKOnline: loadLastSaveGameFromCloudAndCheckForConflictsProcess: ERROR DURING COMPARISON");
              break;
            case 0:
              Log2.reservedLog("DMKOnline: loadLastSaveGameFromCloudAndCheckForConflictsProcess: LOCAL IS BETTER. OVERWRITE THE REMOTE ONE");
              SavegameConflictSolver.keepLocalSave(this.keepLocal);
              break;
            case 1:
              Log2.reservedLog("DMKOnline: loadLastSaveGameFromCloudAndCheckForConflictsProcess: THEY ARE THE SAME. KEEP LOCAL");
              if (this.keepLocal)
                DmkOnline.applyConflictAction(ActionCodes.CODE_RETRY); 
              break;
            case 2:
              Log2.reservedLog("DMKOnline: loadLastSaveGameFromCloudAndCheckForConflictsProcess: REMOTE IS BETTER. SHOULD OVERWRITE LOCAL");
              // During play, the player is asked through a dialog, shown at most once while
              // conflictOpen is set. Otherwise the remote save is applied straight away.
              if (DialogManager.isPlaying()) {
                if (!DmkOnline.conflictOpen) {
                  DmkOnline.conflictOpen = true;
                  ScreenManager.showDialog(StringTable.getString(8333), StringTable.getString(8344), StringTable.getString(8266), new ConflictDialogListener(this), new ConflictOverwriteSync(this), 1, StringTable.getString(8267));
                } 
                break;
              } 
              SavegameConflictSolver.keepRemoteSave(false, false, false);
              break;
            case 3:
              SavegameConflictSolver.resolveCloudConflict(arrayOfByte, this.callback);
              break;
            default:
              break;
          } 
          // The downloaded copy is kept only while the conflict dialog is open, since its answer
          // comes after this method returns.
          if (!DmkOnline.conflictOpen)
            SavegameConflictSolver.downloadedCloudSave = null; 
          // Result 2 reports TRUE even while the dialog still waits for an answer. Result 3
          // reports nothing here because resolveCloudConflict received the callback.
          if (result == 2) {
            this.callback.onData(Boolean.TRUE);
          } else if (result != 3) {
            this.callback.onData(Boolean.FALSE);
          } 
        } 
      } 
    } 
  }
}
