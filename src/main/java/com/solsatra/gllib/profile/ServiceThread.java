/*
 * Runs one save-game request on its own thread. The SaveGameManager call is chosen from the static
 * SaveGameManager.requestType, and the arguments given at construction are passed to it.
 */
package com.solsatra.gllib.profile;

import com.solsatra.gllib.save.SaveGameManager;
import com.solsatra.gllib.settings.FeatureFlags;

public final class ServiceThread extends Thread
{
    private Object[] args;

    public ServiceThread(Object[] opArgs)
    {
        this.args = opArgs;
    }

    /**
     * Does nothing unless FeatureFlags.useSaveGameLib_ANDROID is set. Cases 3 to 5 cast args, so args
     * must hold those Strings or that ResponseBuffer. Other requestType values only reach
     * SaveGameManager.endRequest.
     */
    public final void run()
    {
        if (FeatureFlags.useSaveGameLib_ANDROID)
        {
            // requestType is read when run executes, not when the thread is built.
            switch (SaveGameManager.requestType)
            {
                case 1:
                    SaveGameManager.getCloudSaves();
                    break;
                case 2:
                    SaveGameManager.prepareCustomerCareLoad();
                    break;
                case 3:
                    SaveGameManager.downloadCloudSave((String) this.args[0]);
                    break;
                case 4:
                    SaveGameManager.restoreCustomerCareSave((String) this.args[0], (String) this.args[1]);
                    break;
                case 5:
                    SaveGameManager.uploadCloudSave((String) this.args[0], (ResponseBuffer) this.args[1]);
                    break;
                case 6:
                    SaveGameManager.deleteFile();
                    break;
            }
            SaveGameManager.endRequest();
        }
    }
}
