/*
 * Watches the profile content provider for a TimeLimitController and, on each change, re-checks
 * the controller's wrapper while the app is running. A profile with a kid name that is
 * time-limited, blocked from all games or blocked for this game ends the game through the
 * controller's alert path. A profile with no kid name ends it with the provider-query error.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.timelimit;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking.CheckTimeReceiver;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.StringResources;

class ProfileObserver extends ContentObserver
{
    /**
     * Supplies both the wrapper to read and the alert launcher; set once in the constructor.
     */
    TimeLimitController controller;
    
    ProfileObserver(TimeLimitController c, Handler handler)
    {
        super(handler);
        controller = c;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        Logger.log("TimeLimitController", 
                "Profile Provider has just updated. Let load profile again.");

        // Changes that arrive while the app is not running are ignored.
        if (CheckTimeReceiver.isAppRunning(GameConfig.getInstance().getContext()))
        {
            if (!TextUtils.isEmpty(controller.wrapper.getKidName2()))
            {
                // These are the same tests, in the same order, as
                // TimeLimitController.checkProfile, so after an update the game stops under the
                // same conditions as at launch.
                if ((controller.wrapper.isTimeLimited() || controller.wrapper.isBlockedAllGames2()) 
                        || controller.wrapper.isGameBlocked2())
                {
                    controller.launchAlertAndExit(controller.wrapper.getErrorMessage2(), 
                            controller.wrapper.getErrorMessageDes2(),
                            controller.wrapper.getErrorType2(), controller.wrapper.getBtnOKText2(), 
                            controller.wrapper.getKidName2());

                    System.exit(0);
                    Process.killProcess(Process.myPid());
                }

            } else {
                StringResources sr = StringResources.getInstance();
                
                controller.launchAlertAndExit(sr.getString("KID_ERROR_QUERY_PROVIDER"), 
                        sr.getString("KID_OPEN_GAME_FROM_APP"), 
                        KidProfileWrapper.ERROR_TIME_LIMIT, 
                        sr.getString("OK"), 
                        "");
                
                System.exit(0);
                Process.killProcess(Process.myPid());

            }
        }
    }
}
