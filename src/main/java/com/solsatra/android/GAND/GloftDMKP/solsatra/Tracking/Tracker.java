/*
 * Holds one tracking session's identifiers and sends events through a TrackingManager created by
 * init. isTrackingEnabled combines the tracking feature flag with the cached consent when consent
 * is required. init must run before sendEvent, trackEvent, report, startSession or endSession,
 * because each of them uses glotSession, which is null until then. trackEvent and report build
 * event arrays in one of two layouts chosen by FeatureConfig.isTitan and send them under the
 * primary product id. trackEvent then blocks for a minute driving delivery.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.TrackingManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.AppConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

import java.util.UUID;

/**
 * Wraps one TrackingManager session built from the TrackerBuilder values.
 */
public class Tracker {
    private final static String TAG = Tracker.class.getSimpleName();

    private final String appId;
    private final String clientId;
    private final String servicePrefix;
    private final String wrapperVersion;
    private final String gameClientId;
    private final String igpCode;
    private final String gameVersion;

    private final String purchaseId;
    private final String operationId;
    private final String userId;

    private final String playerId;
    private final String partnerId;
    private final String subClientId;

    private final int iType;
    private final int playTime;

    /**
     * Null until init runs; it is created once, and any later init call only logs a warning.
     */
    private TrackingManager glotSession;
    private Handler mainHandler;

    public Tracker(TrackerBuilder builder) {
        this.appId = builder.appId;
        this.clientId = builder.clientId;
        this.servicePrefix = builder.servicePrefix;
        this.wrapperVersion = builder.wrapperVersion;
        this.gameClientId = builder.gameClientId;
        this.igpCode = builder.igpCode;
        this.gameVersion = builder.gameVersion;
        this.partnerId = builder.partnerId;
        this.userId = builder.userId;
        this.operationId = builder.operationId;
        this.purchaseId = builder.purchaseId;
        this.playerId = builder.playerId;
        this.subClientId = builder.subClientId;
        this.iType = builder.iType;
        this.playTime = builder.playTime;
    }

    /**
     * Builds a new ConsentProvider on each call; short-circuit evaluation means getConsent, which
     * may make an HTTP request on the calling thread, runs only when tracking is on and consent is
     * required.
     */
    public static boolean isTrackingEnabled() {
        ConsentProvider consentProvider = new ConsentProvider(
                FeatureConfig.getConsentCheckInterval(),
                FeatureConfig.getConsentApi(),
                FeatureConfig.getConsentTtlOnFailure()
        );

        boolean result = FeatureConfig.hasTracking() &&
                (!FeatureConfig.isConsentRequired() || consentProvider.getConsent().getAllowed());

        Logger.info(TAG, "tracking enabled? " + result);
        return result;
    }

    /**
     * synchronized so that two concurrent calls cannot both see a null session and create two.
     */
    public synchronized void init() {
        if ( glotSession != null ) {
            Logger.warning(TAG, "Already initialized");
        } else {
            glotSession = TrackingManager.create(appId, clientId, wrapperVersion, servicePrefix, gameClientId, igpCode, gameVersion);
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Titan sessions send synchronously, while other sessions queue the event asynchronously.
     */
    public void sendEvent(int eventCode, Object[] data){
        if ( FeatureConfig.isTitan() ) {
            glotSession.sendEvent( eventCode, data );
        } else {
            glotSession.sendEventAsync( eventCode, data );
        }
    }

    public void trackEvent(String sub_type, String event_data) {
        // Pick type
        GameConfig.getInstance();
        // The event id is giftProductId on first launch and bonusProductId otherwise.
        int event_id = GameConfig.getInstance().isFirstLaunch() ? AppConfig.giftProductId : AppConfig.bonusProductId;

        Object[] data;
        if ( FeatureConfig.isTitan() ){
            // partnerId must hold a decimal long; null or non-numeric text throws
            // NumberFormatException out of trackEvent before anything is sent.
            long tmpPartnerID = Long.parseLong(this.partnerId);
            // The Titan layout holds play time, a random UUID, the constant 10001, partner id,
            // event id, session id, 0, then sub type, event data and sub-client id.
            data = new Object[]{
                    AppSettingsUtils.getPlayTimeSeconds(),
                    UUID.randomUUID().toString(),
                    10001,
                    tmpPartnerID,
                    event_id,
                    glotSession.getSessionId(),
                    0,
                    sub_type,
                    event_data,
                    subClientId
            };
        } else {
            long tmpPartnerID = Long.parseLong(this.partnerId);

            // The non-Titan layout starts with the operation id and ends with the user id, and
            // puts the partner id fourth.
            data = new Object[]{
                    this.operationId,
                    sub_type,
                    event_id,
                    tmpPartnerID, //partner ID
                    glotSession.getSessionId(),
                    event_data,
                    0,
                    this.userId
            };
        }

        sendEvent(AppConfig.primaryProductId, data);
        // Blocks the caller for 60 s of elapsed realtime after sending, so trackEvent takes at
        // least a minute to return.
        long currentTime = SystemClock.elapsedRealtime();
        long endTime = currentTime + 60000L; // 1 minute

        // Calls flushEvents (Titan) or pumpEvents back to back while holding the app context's
        // monitor; getContext must be non-null here, or the synchronized block throws
        // NullPointerException.
        while (SystemClock.elapsedRealtime() < endTime) {
            synchronized (AppSettingsUtils.getContext()) {
                if ( FeatureConfig.isTitan() ) {
                    glotSession.flushEvents();
                } else {
                    glotSession.pumpEvents();
                }
            }
        }
    }

    /**
     * Reports the outcome of the wrapper's checks (licence "valid"/"invalid", time "active"/
     * "expired") as a session event, in the event shape of the tracking services.
     */
    public void report(String licenseStatus, String timeStatus) {
        // Unlike trackEvent, report returns right after sending, with no delivery loop.
        Object[] data;
        if ( FeatureConfig.isTitan() ) {
            data = new Object[]{
                    AppSettingsUtils.getPlayTimeSeconds(),
                    UUID.randomUUID().toString(),
                    AppConfig.primaryProductId,
                    this.purchaseId,
                    this.iType,
                    glotSession.getSessionId(),
                    this.playTime,
                    licenseStatus,
                    timeStatus,
                    this.subClientId
            };
        } else {
            data = new Object[]{
                    this.operationId,
                    licenseStatus,
                    this.iType,
                    this.purchaseId,
                    glotSession.getSessionId(),
                    timeStatus,
                    this.playTime,
                    this.wrapperVersion
            };
        }
        sendEvent(AppConfig.primaryProductId, data);
    }

    public void startSession() {
        glotSession.resume();
    }

    public void endSession() {
        glotSession.pause();
    }
}
