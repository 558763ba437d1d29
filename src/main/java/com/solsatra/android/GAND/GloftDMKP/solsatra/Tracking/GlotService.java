/*
 * Background intent handler that copies tracking data from each incoming Intent's extras into its
 * own fields, then runs a ServiceTrackingTask that reads those fields to send one tracking event.
 * GameConfig is initialised on first use, and the shared app context is set if none exists yet.
 * Extras are read only when tracking is enabled, and the Titan-only extras only when isTitan is
 * true. IntentService handles intents one at a time on its worker thread, and that thread blocks
 * until the task's thread ends.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

public class GlotService extends IntentService {
    private static final String TAG = "AYCE_GlotService";
    /**
     * These fields are package-visible so ServiceTrackingTask can read them, and that task may
     * overwrite igpCode and subClientId.
     */
    long purchaseId = 0;
    int iType = 0;
    int playTime = 0;
    String wrapperVersion = "";
    String clientId = null;
    String igpCode = null;
    private static final long SESSION_LENGTH_MS = 60 * 1000; // 1 minute
    private Thread thread = null;

    private int ggi = 0;
    private int proId = 0;
    private String gameVersion = null;
    String partnerId = null;
    String operationId = null;
    String userId = null;

    String wrapperConfigVersion = null;

    String service = null;

    //use for sub game id
    String subClientId = "";

    public GlotService() {
        super("GlotService");
        Log.d( "PQT Debug","start glot service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info(TAG, "GlotService onHandleIntent");
        GameConfig gameConfig = GameConfig.getInstance();

        // GameConfig is initialised once per process from the application context, and later
        // intents skip this step.
        if(!gameConfig.isInitialized()) {
            gameConfig.init(this.getApplicationContext());
        }

        if ( FeatureConfig.hasTracking() ) {
            // Missing extras fall back to 0 for numbers and null for strings; a null clientId
            // makes the task skip sending.
            purchaseId = intent.getLongExtra("purchaseId", 0);
            iType = intent.getIntExtra("iType", 0);
            playTime = intent.getIntExtra("playTime", 0);
            wrapperVersion = intent.getStringExtra("wrapperVersion");
            clientId = intent.getStringExtra("clientId");
            igpCode = intent.getStringExtra("igpCode");
            wrapperConfigVersion = intent.getStringExtra("wrapperConfigVersion");
            if ( FeatureConfig.isTitan() ) {
                ggi = intent.getIntExtra("ggi", 0);
                proId = intent.getIntExtra("proId", 0);
                gameVersion = intent.getStringExtra("gameVersion");
                // These extra keys spell ID in upper case, unlike the field names they fill.
                partnerId = intent.getStringExtra("partnerID");
                operationId = intent.getStringExtra("operationID");
                userId = intent.getStringExtra("userID");
                service = intent.getStringExtra("service");
            }
            Logger.info(TAG,"total playTime received: " + playTime + "s - iType: " + iType + " - wrapperVersion: " + wrapperVersion);

            //setup context
            if (AppSettingsUtils.getContext() == null) {
                AppSettingsUtils.setContext(this);
            }
            Logger.info(TAG, "setContext ");

            // The task reads this service's fields, so the next intent is not handled until the
            // thread has finished with them.
            thread = new Thread(new ServiceTrackingTask(this));
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the worker thread still sees the interruption
                // after the wait is abandoned.
                Thread.currentThread().interrupt();
            }
        }
    }
}
