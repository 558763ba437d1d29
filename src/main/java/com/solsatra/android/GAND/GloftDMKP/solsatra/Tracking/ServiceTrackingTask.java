/*
 * Runnable that GlotService runs on its own thread to send one tracking event from that service's
 * fields, then spends a minute driving delivery. It needs a non-empty clientId and writes N/A for
 * a blank igpCode on the service. On the Titan path it also loads the sub-client id from
 * GameConfig into the service. The Titan path sends a synchronous event marked invalid and then
 * flushes, while the other path queues an event marked valid and then pumps. Nothing is returned;
 * GlotService simply waits for run to end.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking;

import android.os.SystemClock;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.TrackingManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.EventSchemas;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.AppConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

import java.util.UUID;

class ServiceTrackingTask implements Runnable {
    final GlotService service;

    ServiceTrackingTask(GlotService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.info("AYCE_GlotService","run() ");
        if ( (service.clientId != null) && !service.clientId.isEmpty())
        {
            if (service.igpCode == null || service.igpCode.isEmpty()) {
                Logger.info("AYCE_GlotService", "Invalid igp code: null or empty");
                service.igpCode = "N/A";
            }

            TrackingManager tracking = null;
            if ( FeatureConfig.isTitan() ) {
                // Stored on the service before the event is built, because it becomes the last
                // element of the Titan payload.
                service.subClientId = GameConfig.getInstance().getValue("SUB-CLIENT-ID");
                // Same arguments as in JobTrackingTask, except that the fifth is an empty string
                // instead of null.
                tracking = TrackingManager.create( service.clientId, service.igpCode, "0", EventSchemas.getEventSchema(), "", service.service, service.partnerId );
            } else {
                tracking = TrackingManager.create( service.clientId, service.igpCode, "0", EventSchemas.getEventSchema(), "" );
            }

            if (tracking != null) {
                if ( FeatureConfig.isTitan() ) {
                    Logger.info("AYCE_GlotService", " m_purchaseId: " + service.purchaseId + "m_iType: " + service.iType + " tracking.GetSessionID(): " + tracking.getSessionId()
                            + " m_timeSpent: " + service.playTime + "s_operationID: " + service.operationId + "\ts_userID: " + service.userId);

                    // The Titan payload reports licence status invalid and time status active;
                    // lifetime-type events use the session id minus one, so session 4 is sent as
                    // 3.
                    tracking.sendEvent(AppConfig.primaryProductId,
                            new Object[]{
                                    AppSettingsUtils.getPlayTimeSeconds(),
                                    UUID.randomUUID().toString(),
                                    AppConfig.primaryProductId,
                                    service.purchaseId,
                                    service.iType,
                                    (AppConfig.lifetimeProductId == service.iType) ? (tracking.getSessionId() - 1) : tracking.getSessionId(),
                                    service.playTime,
                                    "invalid",
                                    "active",
                                    service.subClientId
                            });

                    //wait to send event
                    long currentTime = SystemClock.elapsedRealtime();
                    long endTime = currentTime + 60000L; // 1 minute
                    // Loops until 60 s of elapsed realtime have passed, calling flushEvents
                    // repeatedly with no sleep, so the thread stays busy for the whole minute; the
                    // lock is this task object.
                    while (SystemClock.elapsedRealtime()  < endTime){
                        synchronized (this) {
                            tracking.flushEvents();
                        }
                    }
                    Logger.info("AYCE_GlotService", "Stop GLOT tracking");
                }
                else {
                    // The non-Titan payload has the same order as in JobTrackingTask: config
                    // version, valid, type, purchase id, session id, active, play time, wrapper
                    // version.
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

                    long currentTime = SystemClock.elapsedRealtime();
                    long endTime = currentTime + 60000L; // 1 minute

                    // Same busy 60 s window, with pumpEvents in place of flushEvents.
                    while (SystemClock.elapsedRealtime() < endTime) {
                        synchronized (this) {
                            tracking.pumpEvents();
                        }
                    }
                    Logger.info("AYCE_GlotService", "Stop GLOT tracking");
                }
            } else {
                // Reached when TrackingManager.create returns null; nothing is sent.
                Logger.info("AYCE_GlotService", "Can not get GLOT instance");
            }
        } else {
            Logger.info("AYCE_GlotService", "Invalid client id: null or empty. Tracking data will not be recorded.");
        }
    }
}
