/*
 * Runs the session reports that CheckTimeReceiver schedules. onStartJob copies the job extras into
 * fields, reading the Titan key set ("ayceVersion", partner, operation, user, service) or the
 * plain "wrapperVersion" key to match the method that sent them. It then hands the job to a
 * JobTrackingTask on a new thread. Returning true keeps the job open after onStartJob returns, and
 * onStopJob returns false, so a job the system stops is not rescheduled.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.PersistableBundle;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

public class GlotJobService extends JobService {
    private static final String logTag = "AYCE_GlotJobService";
    //Timeout for job service
    private static final long timeoutMs = 60000;
    /**
     * These fields hold the extras of the latest job; each onStartJob overwrites them, and the
     * defaults apply when a key is missing.
     */
    long purchaseId = 0;
    int iType = 0;
    int playTime = 0;
    String wrapperVersion = "";
    String clientId = null;
    String igpCode = null;
    String service = null;
    String partnerId = null;
    private String operationId = null;
    String wrapperConfigVersion = null;
    private String userId = null;

    /**
     * On create job service
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(logTag, "GlotJobService created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag, "GlotJobService destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start through startService does nothing here, and the system does not recreate the
        // service after killing it.
        return Service.START_NOT_STICKY;
    }

    private Thread worker = null;
    String subClientId = "";

    @Override
    public boolean onStartJob(JobParameters params) {
        // A job can start in a new process, so GameConfig is set up here before FeatureConfig and
        // getValue are used.
        if (!GameConfig.getInstance().isInitialized()) {
            GameConfig.getInstance().init(getApplicationContext());
        }
        // With tracking off, no extras are read and no worker starts.
        if(FeatureConfig.hasTracking()) {
            PersistableBundle data = params.getExtras();
            playTime = data.getInt("playTime", 0);
            purchaseId = data.getLong("purchaseId", 0);
            iType = data.getInt("iType", 0);
            clientId = data.getString("clientId");
            igpCode = data.getString("igpCode");
            wrapperConfigVersion = data.getString("wrapperConfigVersion");
            // The keys read here must match what the sender wrote: reportSessionWithUser writes
            // "ayceVersion", and reportSession writes "wrapperVersion".
            if (com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig.isTitan()) {
                wrapperVersion = data.getString("ayceVersion");
                service = data.getString("service");
                partnerId = data.getString("partnerID");
                operationId = data.getString("operationID");
                userId = data.getString("userID");
                // Taken from config, not from the extras; neither report method puts it in the
                // job.
                subClientId = GameConfig.getInstance().getValue("SUB-CLIENT-ID");
            } else {
                wrapperVersion = data.getString("wrapperVersion");
            }
            if (AppSettingsUtils.getContext() == null) AppSettingsUtils.setContext(this);
            Logger.debug(logTag, "onStartJob: total playTime received: " + playTime + "s" + " - iType: " + iType + " - wrapperVersion: " + wrapperVersion);
            // JobService callbacks run on the main thread, so the report runs on its own thread.
            worker = new Thread(new JobTrackingTask(this, params));
            worker.start();
            Logger.debug(logTag, "on start job: " + params.getJobId());
        }

        // True tells JobScheduler the work is still in progress after this method returns.
        return true;
    }

    /**
     * Call when stop job if exceed time to send
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false drops a job stopped by the system instead of scheduling it again.
        Logger.debug(logTag, "on stop job: " + params.getJobId());
        // True: To reschedule the job
        return false;
    }
}
