/*
 * Handles the button of the no-connection dialog: it opens the system Wi-Fi settings screen, then
 * finishes the checker's activity and kills the process, so the game must be launched again.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.drm;

import android.content.Intent;
import android.os.Process;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupCallback;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupDialog;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

class GoToSettingsListener implements PopupCallback {

    final MessageDialogTask task;

    GoToSettingsListener(MessageDialogTask task) {
        this.task = task;
    }

    @Override
    public void onPopupAction(PopupDialog popup) {
        Logger.log(DrmChecker.TAG, "Go to setting phone");

        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        // The context comes from GameConfig rather than the activity, and starting an activity
        // from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GameConfig.getInstance().getContext().startActivity(intent);
        task.checker.activity.finish();
        Process.killProcess(Process.myPid());
    }
}
