/*
 * Reports connection outcomes to a tracking endpoint chosen by the federation environment. Each
 * track call builds a GET query of eight fixed keys from game, device, version and data-center
 * values plus a status code, then sendGet issues it asynchronously with two retries through
 * TrackingRequestCallback. The data reports share the static sent flag, so only the first success
 * or reconnect is reported, while failures keep being reported until then; shop reports are not
 * limited.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.federation.FederationWorker;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android2d.tracking.TrackingBridge;
import com.solsatra.net.OnlineUtils;
import com.solsatra.gllib.stream.PackManager;

public final class ConnectivityTracker {

    private static final ConnectivityTracker instance = new ConnectivityTracker();
    /**
     * Set by the first data success or reconnect and never cleared.
     */
    private static boolean sent = false;

    public static final ConnectivityTracker getInstance() {
        return instance;
    }

    /**
     * Only environments 2 and 3 have an endpoint; any other gives null, and track stops after
     * logging.
     */
    private static String getTrackingUrl() {
        switch (FederationWorker.getEnvironment()) {
            case 2:
                return "http://stage.tracker.example/ope/social_player.php";
            case 3:
                return "http://prod.tracker.example/ope/social_player.php";
            default:
                return null;
        }
    }

    /**
     * Always reads exactly eight pairs, so both arrays need at least eight entries; the first pair
     * follows '?' and the rest follow '&', with values appended as given.
     */
    private static String buildQuery(String base, String[] keys, String[] values) {
        StringBuilder sb = new StringBuilder(base);
        for (int i = 0; i < 8; i++) {
            sb.append(i == 0 ? '?' : '&');
            sb.append(keys[i]).append('=').append(values[i]);
        }
        return sb.toString();
    }

    /**
     * A negative retry count ends the chain with a log line and sends no request.
     */
    final void sendGet(String url, int retries) {
        if (retries < 0) {
            Log2.logTag("CONNECTIVITY-TRACKING", "Could not HTTP GET : " + url);
            return;
        }
        Log2.logTag("CONNECTIVITY-TRACKING", "Should HTTP GET: " + url);
        OnlineUtils.requestAsync(url, new TrackingRequestCallback(this, url, retries));
    }

    private void track(String type, String status) {
        String trackingUrl = getTrackingUrl();
        if (trackingUrl == null) {
            Log2.logTag("CONNECTIVITY-TRACKING", "Can not track in this environment: " + FederationWorker.getEnvironment());
            return;
        }
        String gameGgi = OnlineUtils.getGameGgi();
        String deviceId = AppPaths.getDeviceId();
        Log2.logTag("CONNECTIVITY-TRACKING", "getDeviceId: " + deviceId);
        // On Android, the tracking bridge's id replaces the device id when the bridge exists and
        // returns a non-empty id; otherwise the device id stays.
        if (OnlineUtils.isAndroid()) {
            if (TrackingBridge.getBridge() == null) {
                Log2.logTag("CONNECTIVITY-TRACKING", "TrackingManager not ready at this point.");
            } else {
                TrackingBridge.getBridge();
                deviceId = TrackingBridge.getGdid();
                Log2.logTag("CONNECTIVITY-TRACKING", "TrackingManager.GetManager().GetGDID(): '" + deviceId + '\'');
                if (deviceId == null || deviceId.equals("")) {
                    Log2.logTag("CONNECTIVITY-TRACKING", "Empty GDID (not ready), falling back to MAC: " + deviceId);
                    deviceId = AppPaths.getDeviceId();
                }
            }
        }
        Log2.logTag("CONNECTIVITY-TRACKING", "getDeviceId: " + deviceId);
        String midletVersion = OnlineUtils.getMidletVersion();
        String preferredDc = PackManager.getPreferredDc();
        if (preferredDc == null) {
            preferredDc = "Not set: Federation not started";
        }
        // 0 = success, 1 = failure, 2 = error
        String statusCode = status.toLowerCase().startsWith("fail") ? "1" : "0";
        if (status.toLowerCase().equals("error")) {
            statusCode = "2";
        }
        sendGet(buildQuery(trackingUrl, new String[]{"action", "ggi", "mac_addr", "game_version", "type", "connectionstatus", "domain", "status"}, new String[]{"logConnectStatus", gameGgi, deviceId, midletVersion, type, status, preferredDc, statusCode}), 2);
    }

    public final void trackShopSuccess() {
        track("shop", "SUCCESS");
    }

    public final void trackShopError() {
        track("shop", "ERROR");
    }

    public final void trackDataSuccess() {
        if (!sent) {
            sent = true;
            track("data", "SUCCESS_" + Log2.getConnectivityType());
        }
    }

    public final void trackDataReconnect() {
        if (!sent) {
            sent = true;
            track("data", "SUCCESS_RECONNECT_" + Log2.getConnectivityType());
        }
    }

    public final void trackDataFail() {
        if (!sent) {
            track("data", "FAIL_" + Log2.getConnectivityType());
        }
    }
}
