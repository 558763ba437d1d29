/*
 * Exit confirmation layer, registered as layer 112. Command 5 saves all records, releases the ad
 * manager if one exists, schedules notifications and sets quitStarted. Later onShow calls then add
 * frame time to quitTimer and quit the app once it reaches 500. Command 6, also sent by the back
 * key (-1), logs event 29 and deactivates the layer, and restartQuit clears the quit state and
 * reactivates it.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.social.Notifications;
import com.solsatra.gllib.GLLib;

public final class QuitLayer extends GUILayer {
    private int quitTimer;
    public boolean quitStarted;

    public static QuitLayer getInstance() {
        return (QuitLayer) ScreenManager.getLayer(112);
    }

    QuitLayer(int id, short[][] entries) {
        super(id, entries);
        quitStarted = false;
        quitTimer = 0;
    }

    @Override
    public final boolean onKeyEvent(int keyCode, int... args) {
        if (keyCode == -1) {
            onCommand(6);
            return true;
        }
        return false;
    }

    @Override
    public final void onCommand(int id) {
        // With a quit in progress, command -1 is ignored; command 6 from the back key is still
        // handled.
        if (id == -1 && quitStarted) {
            // do nothing
        } else {
            switch (id) {
                case 5:
                    Analytics.logEvent(31);
                    RmsManager.saveAll();
                    if (AdManager.getInstance() != null) {
                        AdManager.getInstance().release();
                    }
                    Notifications.scheduleAllNotifications();
                    quitStarted = true;
                    break;
                case 6:
                    Analytics.logEvent(29);
                    activateLayer(false);
                    break;
            }
        }
    }

    @Override
    public final void onEnter() {
        setFlag2(true);
        Analytics.logEvent(34);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        if (quitStarted) {
            // Each call adds getFrameTime; e.g. at 50 per call, quitTimer reaches 500 after ten
            // calls and the eleventh call quits.
            if (quitTimer < 500) {
                quitTimer += FrameTimer.getFrameTime();
            } else {
                GLLib.quitApp();
            }
        }
    }

    /**
     * Clears both quit fields before reactivating, so a new confirmation starts from zero.
     */
    public final void restartQuit() {
        quitStarted = false;
        quitTimer = 0;
        activateLayer(true);
    }

}
