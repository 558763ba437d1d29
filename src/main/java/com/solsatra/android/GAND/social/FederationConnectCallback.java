/*
 * Completes a federation connection attempt. On success it records the session id, marks
 * federation ready, stores the credential, drains the DmkOnline queue, registers the device for
 * push notifications, notifies the caller and sets federation active. It then records a success or
 * reconnect event and may track the fed-services connect for ads. On failure it records a failed
 * attempt, forwards the status if there is a caller and still drains the queue.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;
import com.solsatra.gllib.GLLib;

final class FederationConnectCallback
implements ResultCallback {
    private ResultCallback callback;
    /**
     * Selects the tracking event in onData: trackDataSuccess when true, trackDataReconnect when
     * false.
     */
    private boolean fullSetup;

    FederationConnectCallback(ResultCallback resultCallback, boolean fullSetup) {
        this.callback = resultCallback;
        this.fullSetup = fullSetup;
    }

    @Override
    public final void onData(Object object) {
        long strippedAction = OnlineManager.federationWorker.getSessionId();
        // -1 means no session id is available, and then GLLib's remote id is left unchanged.
        if (strippedAction != -1) {
            GLLib.setRemoteId(strippedAction);
        }
        DmkOnline.onFederationReady();
        Log2.reservedLog("DMKOnline: Federation Initial connection (Anonymous) initiated successfully !!. Credentials: " + OnlineManager.federationWorker.getUserId());
        // Stored before processQueue runs, so any queued action that reads DmkOnline.credential
        // sees the new value.
        DmkOnline.credential = OnlineManager.federationWorker.getCredentialId();
        Log2.reservedLog("DMKOnline: anonymous (device HDIDFV related) credentials = " + DmkOnline.credential);
        DmkOnline.processQueue();
        // The registration outcome goes to PushRegistrationCallback and does not feed back into
        // this method.
        OnlineManager.federationWorker.registerDevice(null, PushNotificationManager.senderId, true, false, (ResultCallback)new PushRegistrationCallback(this));
        DmkOnline.onConnectionReady(this.callback);
        DmkOnline.setFederationActive(true);
        if (this.fullSetup) {
            ConnectivityTracker.getInstance().trackDataSuccess();
        } else {
            ConnectivityTracker.getInstance().trackDataReconnect();
        }
        // The fed-services connect is tracked only if AdManager exists and is initialized, and the
        // settings show it has not been tracked yet.
        if (AdManager.getInstance() != null && AdManager.isInitialized() && !DmkOnline.getSettings().trackedFedServices) {
            Log2.logTag("TRACKING", "Tracking ConnectToFedServices from DMKOnline.initFederation");
            AdManager.trackFedServicesConnect(121025);
        }
    }

    @Override
    public final void onStatus(int strippedAction) {
        Log2.reservedLog("DMKOnline: Error when connecting with Federation: !!");
        ConnectivityTracker.getInstance().trackDataFail();
        // The caller may be null on this path. onData hands it to onConnectionReady without a
        // check.
        if (this.callback != null) {
            this.callback.onStatus(strippedAction);
        }
        // The queued actions are tried on both paths; here after the caller is notified.
        DmkOnline.processQueue();
    }
}
