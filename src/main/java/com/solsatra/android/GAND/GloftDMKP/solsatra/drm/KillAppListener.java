/*
 * Button handler for the full DRM dialog: it finishes the checker's activity, then kills the app's
 * own process, so any press ends the app.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.drm;

import android.os.Process;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.AlertDialog2;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.DialogActionListener;

class KillAppListener implements DialogActionListener {

    final DrmChecker checker;

    KillAppListener(DrmChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onDialogAction(AlertDialog2 dialog) {
        Logger.log(DrmChecker.TAG, "Killing app");
        checker.activity.finish();
        Process.killProcess(Process.myPid());
    }
}
