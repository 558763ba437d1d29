/*
 * Runnable that sends one licence-status tracking event built from data on a GlotJobService, then
 * keeps the tracking manager delivering for a minute before reporting the job finished. It needs a
 * non-empty clientId and writes N/A for a blank igpCode. FeatureConfig.isTitan chooses both the
 * event layout and the delivery call. jobFinished is called only after a TrackingManager was
 * created; when clientId is blank or creation returns null, only a log line is written.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking;

import android.app.job.JobParameters;
import android.os.SystemClock;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.TrackingManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.EventSchemas;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.AppConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;

import java.util.UUID;

class JobTrackingTask implements Runnable {
    final GlotJobService service;
    final JobParameters jobParameters;

    JobTrackingTask(GlotJobService service, JobParameters jobParameters) {
        this.service = service;
        this.jobParameters = jobParameters;
    }

    @Override
    public void run() {
        // A null or empty clientId stops the task before any TrackingManager is created.
        if ( (service.clientId != null) && !service.clientId.isEmpty() ) {
            if (service.igpCode == null || service.igpCode.isEmpty()) {
                Logger.info("AYCE_GlotJobService", "Invalid igp code: null or empty");
                // Written back to the service object, so the placeholder stays there after this
                // run.
                service.igpCode = "N/A";
            }

            // The Titan variant also passes the service name and partner id to the factory.
            TrackingManager tracking = null;
            if ( FeatureConfig.isTitan() ) {
                tracking = TrackingManager.create( service.clientId, service.igpCode, "0", EventSchemas.getEventSchema(), null, service.service, service.partnerId );
            } else {
                tracking = TrackingManager.create( service.clientId, service.igpCode, "0", EventSchemas.getEventSchema(), null );
            }

            if (tracking != null) {
                if ( FeatureConfig.isTitan() ) {
                    // The Titan payload holds play time, a new random UUID, product id, purchase
                    // id, type, session id, the intent's play time, then the fixed statuses and
                    // the sub-client id; when iType equals lifetimeProductId the previous session
                    // id is sent, so session 7 is reported as 6.
                    tracking.sendEvent(AppConfig.primaryProductId,
                            new Object[]{
                                    AppSettingsUtils.getPlayTimeSeconds(),
                                    UUID.randomUUID().toString(),
                                    AppConfig.primaryProductId,
                                    service.purchaseId,
                                    service.iType,
                                    (service.iType == AppConfig.lifetimeProductId) ? (tracking.getSessionId() - 1) : tracking.getSessionId(),
                                    service.playTime,
                                    "valid",
                                    "active",
                                    service.subClientId
                            });

                    // For 60 s of elapsed realtime, which keeps counting in deep sleep and ignores
                    // wall-clock changes, flushEvents runs about every 50 ms, roughly 1200 times;
                    // the lock is this task object.
                    long currentTime = SystemClock.elapsedRealtime();
                    long endTime = currentTime + 60000L; // 1 minute
                    while (SystemClock.elapsedRealtime() < endTime) {
                        synchronized (this) {
                            tracking.flushEvents();
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    // The non-Titan payload uses a different field order, starting with the
                    // wrapper config version and ending with the wrapper version, and is queued
                    // asynchronously, so pumpEvents must then drive delivery.
                    tracking.sendEventAsync(AppConfig.primaryProductId,
                            new Object[]{
                                    service.wrapperConfigVersion,
                                    "valid",
                                    service.iType,
                                    service.purchaseId,
                                    tracking.getSessionId(),
                                    "active",
                                    service.playTime,
                                    service.wrapperVersion});

                    // Same 60 s window and 50 ms pacing as the Titan branch, with pumpEvents in
                    // place of flushEvents.
                    long currentTime = SystemClock.elapsedRealtime();
                    long endTime = currentTime + 60000L; // 1 minute
                    while (SystemClock.elapsedRealtime() < endTime) {
                        synchronized (this) {
                            tracking.pumpEvents();
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                            }
                        }
                    }
                    }
                // Passing false tells the job scheduler not to reschedule this job.
                Logger.info("AYCE_GlotJobService", "Call jobFinished!");
                // The job is reported finished only after the event is sent and the wait loop has
                // run, so the system keeps the process until sending completes.
                service.jobFinished(jobParameters, false);
                } else {
                    // Reached when TrackingManager.create returns null; no event is sent.
                    Logger.info("AYCE_GlotJobService", "Can not get GLOT instance");
                }
            } else {
                Logger.info("AYCE_GlotJobService", "Invalid client id: null or empty. Tracking data will not be recorded.");
            }
        }
}
