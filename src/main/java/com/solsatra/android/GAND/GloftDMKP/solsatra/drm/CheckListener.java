/*
 * Makes one licence request per instance, lazily: each public getter calls check(), whose checked
 * flag lets only the first call do the work, and the synchronized method makes concurrent callers
 * wait for that single result. check() fills the URL template from GameConfig, HdidManager and
 * AppConfig, sends a GET with device headers and turns the outcome into a STATUS_ code, a message
 * key and a free-play flag. A free-play answer still counts as invalid until grantFreePlay is
 * called, after which isLicenseValid returns true.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.drm;

import android.os.Build;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.AppConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.HdidManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Licence client: asks the licence server (FeatureConfig.getDrmApi(), placeholders #KEY#,
 * #GAME_CODE#, #HDIDFV#, #PACKAGE#, #VERSION#, #DRM_VERSION#) whether this install may run. The
 * answer is a JSON object {"status": "valid" | "invalid" | "free_play", "message": KEY}; only the
 * server's "valid" or "free_play" lets the game start. The request runs once per instance, on the
 * first question asked.
 */
public class CheckListener {

    static final String TAG = "DrmLicense";

    public static final int STATUS_VALID = 0;
    public static final int STATUS_INVALID = 1;
    public static final int STATUS_NO_NETWORK = 2;
    public static final int STATUS_SERVER_ERROR = 3;

    static final String DEFAULT_MESSAGE_KEY = "DRM_INVALID_LICENSE";

    private boolean checked = false;
    private int status = STATUS_INVALID;
    private boolean freePlay = false;
    private boolean freePlayGranted = false;
    private String messageKey = DEFAULT_MESSAGE_KEY;

    private synchronized void check() {
        if (checked) {
            return;
        }
        // Set before any network work, so a failed or timed-out request is not repeated by later
        // calls; asking again takes a new instance.
        checked = true;
        if (!DeviceInfo.getInstance().isConnected()) {
            status = STATUS_NO_NETWORK;
            return;
        }
        String api = FeatureConfig.getDrmApi();
        // An empty template counts as a server error, not as no network, so callers can tell a
        // configuration problem from a missing connection.
        if (api.length() == 0) {
            Logger.error(TAG, "No licence server configured");
            status = STATUS_SERVER_ERROR;
            return;
        }
        GameConfig config = GameConfig.getInstance();
        // String.replace swaps every occurrence of each placeholder, and a placeholder absent from
        // the template is simply left out.
        String request = api.replace("#KEY#", config.getSerialKey())
                .replace("#GAME_CODE#", config.getValue("GAME-IGP-CODE"))
                .replace("#HDIDFV#", HdidManager.getInstance().getHdid())
                .replace("#PACKAGE#", config.getPackageName())
                .replace("#VERSION#", String.valueOf(config.getMidletVersion()))
                .replace("#DRM_VERSION#", AppConfig.drmVersion);
        Logger.log(TAG, "Request: " + request);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request).openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[] { new PlatformTrustManager() }, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier(new PlatformHostnameVerifier());
            }
            // The long timeout is cast to int and used for both connecting and reading, so one
            // slow step cannot take longer than it.
            conn.setConnectTimeout((int) AppConfig.networkTimeoutMillis);
            conn.setReadTimeout((int) AppConfig.networkTimeoutMillis);
            conn.setRequestProperty("x-android-os-build-model", Build.MODEL);
            conn.setRequestProperty("x-up-gl-subno", DeviceInfo.getInstance().getDefaultDeviceId());
            conn.setRequestProperty("x-up-gl-hdidfv", HdidManager.getInstance().getHdid());
            conn.setRequestProperty("x-up-gl-gamecode", config.getValue("GAME-IGP-CODE"));
            int code = conn.getResponseCode();
            // Integer division groups codes by hundreds: 200 to 299 give 2 and go on to read the
            // body, while 404 gives 4 and ends as a server error without reading it.
            if (code / 100 != 2) {
                Logger.log(TAG, "Licence server answered " + code);
                status = STATUS_SERVER_ERROR;
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1;) {
                body.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            // A missing "status" reads as "invalid" and a missing "message" as the default key, so
            // a JSON object without these fields fails the licence.
            String state = answer.optString("status", "invalid");
            messageKey = answer.optString("message", DEFAULT_MESSAGE_KEY);
            Logger.log(TAG, "Licence status: " + state);
            if (state.equals("valid")) {
                status = STATUS_VALID;
            } else {
                status = STATUS_INVALID;
                // Only the exact text "free_play" sets the flag; any other status, such as
                // "expired", is plainly invalid.
                freePlay = state.equals("free_play");
            }
        } catch (java.io.IOException e) {
            Logger.log(TAG, "No answer from the licence server: " + e);
            status = STATUS_NO_NETWORK;
        } catch (Exception e) {
            Logger.exception(e);
            status = STATUS_SERVER_ERROR;
        }
    }

    public boolean isLicenseValid() {
        check();
        // A granted free play bypasses the status, so an invalid status still lets the game run
        // once grantFreePlay has succeeded.
        return status == STATUS_VALID || freePlayGranted;
    }

    public boolean isFreePlay() {
        check();
        return freePlay;
    }

    /**
     * Lets this run go on as free play, which only the server's "free_play" answer offers.
     */
    public void grantFreePlay() {
        // isFreePlay runs check() first, so granting before any question still asks the server,
        // and nothing is granted unless it answered "free_play".
        if (isFreePlay()) {
            freePlayGranted = true;
        }
    }

    public int getStatus() {
        check();
        return status;
    }

    public String getLicenseMessageKey() {
        check();
        return messageKey;
    }
}
