/*
 * Decides between the local and the cloud savegame and applies the choice. compareSavegames checks
 * the downloaded file set, reads the cloud Social file into a MilestoneList, and compares the
 * hard-value action lists and then the share counts; its return code picks local, remote, or a
 * conflict. resolveCloudConflict keeps the downloaded save in a static field and opens the
 * conflict screen. keepRemoteSave later restores from that field and clears it, and shows an error
 * message when it is unset. keepLocalSave only queues an upload when asked. Subclasses act as
 * dialog dismissal objects and inherit the null dialog texts.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.screens.ConflictLayer;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.LoadingLayer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class SavegameConflictSolver
{
    /**
     * The one pending cloud save, shared statically: resolveCloudConflict sets it, and
     * keepRemoteSave clears it after restoring.
     */
    static byte[][] downloadedCloudSave;

    /**
     * Return codes: -1 for a bad structure or any exception while reading the Social file or
     * comparing, -3 for an empty Social file, -2 for an empty City file; otherwise compareProgress
     * gives 0 (local), 1 (local, no upload), 2 (remote) or 3 (conflict). The cityManager argument
     * is not read.
     */
    public static int compareSavegames(MilestoneList localProgress, com.solsatra.android.GAND.city.CityManager cityManager, byte[][] cloudSaves)
    {
        com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Comparing Local and Remote Savegames ...");
        if (!com.solsatra.android.GAND.balance.RmsManager.isSavegameValid(cloudSaves))
        {
            com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: The remote SaveGame hasn't a correct structure");
            return -1;
        }
        int socialIndex = com.solsatra.android.GAND.balance.RmsManager.indexOfFile("Social");
        // The Social file holds the MilestoneList that is compared, so without it no comparison is
        // possible.
        if (com.solsatra.android.GAND.balance.RmsManager.isEmptyFile(cloudSaves[socialIndex]))
        {
            com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Didn\'t find any Social RMS data. Can\'t continue comparing");
            return -3;
        }
		else {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(cloudSaves[socialIndex]));
			MilestoneList remoteProgress = new MilestoneList();
			try{
				// The int header is read first and passed on so that load can interpret the
				// rest of the data.
				int header = input.readInt();
	            remoteProgress.load(input, header);
				// The stream is closed only on success; any read failure returns -1 before the
				// City file is checked.
				input.close();
			} catch (Exception e){
				com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: ERROR WHEN READING SOCIAL RMS FROM CLOUD CONTENT");
	            e.printStackTrace();
				return -1;
			}
            try
            {
                // The City file is only checked for being empty, and its content is not parsed
                // here; the surrounding catch also turns an exception from compareProgress into
                // -1.
                if (com.solsatra.android.GAND.balance.RmsManager.isEmptyFile(cloudSaves[com.solsatra.android.GAND.balance.RmsManager.indexOfFile("City")]))
                {
                    com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Didn\'t find any City RMS data. Can\'t continue comparing");
                    return -2;
                }
                return compareProgress(localProgress, remoteProgress);
            }
            catch (Exception e)
            {
                com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: ERROR WHEN READING CITY RMS FROM CLOUD CONTENT");
                e.printStackTrace();
                return -1;
            }
		}
    }

    private static int compareProgress(MilestoneList localProgress, MilestoneList remoteProgress)
    {
        com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: **********************************************************  STARTING SAVEGAME COMPARISON ********************************************************");

        Vector localActions = localProgress.actions;
        Vector remoteActions = remoteProgress.actions;

        com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Hard Value Local Actions Number:  " + localActions.size() + " VS Hard Value Remote Actions Number:  " + remoteActions.size());
        // Walks both action lists in step up to the shorter length, and the first mismatch returns
        // 3; for example, local [A,X] against remote [A,B] differs at index 1 and gives 3.
        for (int i = 0; (i < localActions.size()) && (i < remoteActions.size()); i++)
        {
            HardValueAction localAction = (HardValueAction)localActions.elementAt(i);
            HardValueAction remoteAction = (HardValueAction)remoteActions.elementAt(i);

            com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Comparing Local Hard Value Action [" + i + "] ===> " + localAction + " ====  VS === " + "Remote Hard Value Action [" + i + "] =" + remoteAction);

            if (localAction.equals(remoteAction))
                continue;
            com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: CONFLICT FOUND : Local Hard Value Action " + localAction + " is different of Remote Hard Value Action " + remoteAction + " ==> not possible to choose one of the games automatically");

            return 3;
        }
        // When the shared prefix matches, the longer list wins: local [A,B,C] against remote [A,B]
        // gives 0, and the reverse gives 2.
        if (localActions.size() > remoteActions.size())
        {
            com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Remote Hard Value List is a subset of Local one. CHOOSE LOCAL GAME");
            return 0;
        }
        if (remoteActions.size() > localActions.size())
        {
            com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Local Hard Value List is a subset of Remote one. CHOOSE REMOTE GAME");
            return 2;
        }

        com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Both Local and Remote Hard Value Action lists are exactly the same.  Continue the process comparing Soft Values");

        com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Getting Local Soft Value ...");

        // Only lists of equal length with all actions equal reach this point, and the decision
        // then rests on shareCount.
        int localSoftValue = localProgress.shareCount;

        com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Getting Remote Soft Value ...");

        int remoteSoftValue = remoteProgress.shareCount;

        com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Total Local Soft Value " + localSoftValue + " VS Total Remote Soft Value " + remoteSoftValue);
        if (localSoftValue > remoteSoftValue)
        {
            com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Local Soft Progress Value is higher then Remote one. CHOOSE LOCAL GAME");
            return 0;
        }
        // Equal share counts give 1: keep the local game but do not upload it; for example 5
        // against 5 gives 1, and 4 against 6 falls through to 2.
        if (localSoftValue == remoteSoftValue)
        {
            com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Local Soft Progress Value is the same as the Remote one. CHOOSE LOCAL GAME AND DONT UPDATE TO CLOUD");
            return 1;
        }
        com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Remote Soft Progress Value is higher than Local one. CHOOSE REMOTE GAME");

        return 2;
    }

    /**
     * Parses the cloud City file into a CityManager for the conflict screen, together with
     * ConflictData for the current and the cloud state. An exception is printed and not rethrown,
     * so the screen does not open and the callback is not called here.
     */
    public static void resolveCloudConflict(byte[][] cloudSaves, com.solsatra.callback.ResultCallback callback)
    {
        try
        {
            // Stored before parsing, so it stays set even when parsing fails.
            downloadedCloudSave = cloudSaves;
            com.solsatra.android.GAND.city.CityManager cityManager = com.solsatra.android.GAND.city.CityManager.fromBytes(0, cloudSaves[com.solsatra.android.GAND.balance.RmsManager.indexOfFile("City")], true);
            ConflictLayer.show(ConflictData.fromCurrentState(), ConflictData.fromCloudContent(cloudSaves), cityManager, callback);

            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void keepRemoteSave(boolean immediate, boolean slot2, boolean slot3)
    {
        // The pending conflict flag is cleared first, even when no cloud save is stored.
        DmkOnline.getSocialData().cloudConflictPending = false;
        com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Chosen REMOTE game. Substituting current local game by the one in Cloud");
        if (downloadedCloudSave != null)
        {
            // slot2 wins over slot3, and neither gives mode 0; for example, (false, true, true)
            // sets restore mode 2.
            if (slot2)
                DmkOnline.setRestoreMode(2);
            else if (slot3)
                DmkOnline.setRestoreMode(3);
            else
            DmkOnline.setRestoreMode(0);

            // immediate restores the whole save; otherwise restoreSavegameOptions runs with the
            // flags (true, false, false) and the loading layer is closed. Both branches drop the
            // stored save, so a second call shows the error message instead of restoring again.
            if (immediate)
            {
                com.solsatra.android.GAND.balance.RmsManager.restoreSavegame(downloadedCloudSave);
                downloadedCloudSave = null;
            }
            else
            {
                com.solsatra.android.GAND.balance.RmsManager.restoreSavegameOptions(downloadedCloudSave, true, false, false);
                downloadedCloudSave = null;
                LoadingLayer.close();
            }
        }
        else
        {
            ScreenManager.showTitledMessage(com.solsatra.android.GAND.balance.StringTable.getString(8270), com.solsatra.android.GAND.balance.StringTable.getString(8269));
            com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: KeepRemote() : ERROR, NO CLOUD SAVE FOUND IN downloadedRemoteSaveGame");
        }
    }

    public static void keepLocalSave(boolean uploadToCloud)
    {
        com.solsatra.android.GAND.engine.Log2.debug("GameProgressConflictSolver: Chosen LOCAL game. Substituting the current game in Cloud by Local one? " + uploadToCloud);
        // Keeping the local game never touches downloadedCloudSave, and with uploadToCloud false
        // nothing is queued.
        if (uploadToCloud)
            DmkOnline.queueAction(ActionCodes.CODE_UPLOAD);
    }

    /**
     * All four dialog text getters return null here, and none of the subclasses in this package
     * override them.
     */
    public String getDialogTitle()
    {
        return null;
    }

    public String getDialogMessage()
    {
        return null;
    }

    public String getPositiveLabel()
    {
        return null;
    }

    public String getNegativeLabel()
    {
        return null;
    }
}
