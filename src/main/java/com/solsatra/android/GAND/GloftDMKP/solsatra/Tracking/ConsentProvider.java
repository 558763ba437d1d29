/*
 * Decides whether tracking consent is granted for the current user and caches the answer in
 * LocalStorage under keys that include the user id. getConsent first loads the cached value and
 * time, and falls back to a denial stamped at epoch zero when loading throws. If the cached
 * consent is at least validityMinutes old, it queries the consent API over HTTP. If that call
 * fails, it keeps the old answer while it is no older than fallbackMaxMinutes and otherwise
 * denies. Whenever the cache was expired the result is written back, so a freshly stamped consent
 * restarts the validity window.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.storage.LocalStorage;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentProvider {
    private static final String TAG = ConsentProvider.class.getSimpleName();
    /**
     * Minutes a cached consent stays fresh; isExpired compares whole elapsed minutes against it.
     */
    private final int validityMinutes;
    private final String apiUrlTemplate;
    /**
     * Greatest age in minutes at which a stale cached consent is still returned after the API call
     * has failed.
     */
    private final int fallbackMaxMinutes;

    /**
     * Values are stored as given with no range checks, so a validityMinutes of 0 or less makes any
     * cached consent not stamped in the future count as expired.
     */
    public ConsentProvider(int consentValidityMinutes, String consentApiUrlTemplate, int consentFallbackMaxMinutes) {
        this.validityMinutes = consentValidityMinutes;
        this.apiUrlTemplate = consentApiUrlTemplate;
        this.fallbackMaxMinutes = consentFallbackMaxMinutes;
    }

    /**
     * Performs a blocking GET and returns the whole body, decoded by
     * ByteArrayOutputStream.toString with the platform default charset; getConsent catches the
     * RuntimeException for a bad status just like an I/O failure.
     */
    private String fetchResponse(String urlString) throws IOException{

        int n;
        // The body is copied in 16-byte chunks into bs until read returns -1.
        byte[] buffer = new byte[16];
        URL url = new URL(urlString);
        int SERVER_CONNECT_TIMEOUT = 15000; // 15 sec
        int SERVER_LOGIN_TIMEOUT = 5000; // 5 sec

        // Read response from server
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        HttpURLConnection connect = (HttpURLConnection) url.openConnection();
        connect.setRequestMethod("GET");
        connect.setRequestProperty("Connection", "close");
        connect.setConnectTimeout(SERVER_CONNECT_TIMEOUT);
        // Opening the connection may take up to 15 s, and each read may block up to 5 s without
        // data before a SocketTimeoutException is thrown.
        connect.setReadTimeout(SERVER_LOGIN_TIMEOUT);

        // check response code (normal response = HTTP_OK)
        int responseCode = connect.getResponseCode();
        // Only exactly 200 counts as success, so other 2xx codes such as 204 also take the
        // exception path.
        if(responseCode == HttpURLConnection.HTTP_OK)
        {
            // Get the input stream.

            InputStream in = connect.getInputStream();

            do
            {
                n = in.read(buffer, 0, buffer.length);

                if(n != -1)
                {
                    // write to stream
                    bs.write(buffer, 0, n);
                }

            } while(n != -1);
            Logger.info(TAG,"HTTPS: run: received [\n" + bs + "\n]");
            Logger.info(TAG,"HTTPS: run: total bytes read: [" + bs.size() + "]");
        }
        else
        {
            throw new RuntimeException("Response from server has problem:" + responseCode);
        }

        connect.disconnect();

        return bs.toString();
    }

    private boolean isExpired(Consent consent) {
        // Integer division truncates the age to whole minutes, so with validityMinutes 60 a
        // consent 59 min 59 s old is still fresh and one exactly 60 min old is expired; a
        // timestamp in the future gives a negative age and stays fresh.
        long ageMin = (System.currentTimeMillis() - consent.getTimestamp())/ (1000/*s*/ * 60);
        if (ageMin < validityMinutes){
            return false;
        } else{
            Logger.info(TAG,
                    "Expired consent (" + consent.getTimestamp() + ") vs " + System.currentTimeMillis());
            return true;
        }
    }

    /**
     * Both storage keys and the API URL embed this value, so each user id has its own cached
     * consent.
     */
    private String getUserId() {
        return GameConfig.getInstance().getValue("USER-ID");
    }

    /**
     * Both parts are stored as strings; loadConsentFromPrefs parses them back with
     * Boolean.parseBoolean and Long.parseLong.
     */
    private void saveConsent(Consent consent) {
        LocalStorage.getInstance().setValue(getConsentValueKey(), String.valueOf(consent.getAllowed()) );                 // last value of Glot consent
        LocalStorage.getInstance().setValue(getConsentTimeKey(), String.valueOf(consent.getTimestamp()) );     // when the consent value was obtained
    }

    private String getConsentValueKey() {
        return "AYCE_ConsentValue" + getUserId();
    }
    private String getConsentTimeKey() {
        return "AYCE_ConsentTime" + getUserId();
    }

    /**
     * Boolean.parseBoolean reads anything other than a case-insensitive "true", including null, as
     * false.
     */
    private Consent loadConsentFromPrefs() {
        boolean consentValue = Boolean.parseBoolean(LocalStorage.getInstance().getValue(getConsentValueKey()));
        // Long.parseLong throws NumberFormatException on a null or non-numeric string, and
        // getConsent treats that as no cached consent.
        long consentTime = Long.parseLong(LocalStorage.getInstance().getValue(getConsentTimeKey()));

        Logger.info(TAG, "getConsentFromSharedValues: " + consentValue + " " + consentTime);
        return new Consent(consentValue, consentTime);
    }

    /**
     * Needs a network connection, sends the user id in the URL and stamps the result with the
     * current time, so a successful fetch always yields a fresh consent.
     */
    private Consent fetchConsentFromApi() throws IOException, JSONException {
        Logger.info(TAG, "Getting consent from API");
        if (!DeviceInfo.getInstance().isConnected()){
            throw new RuntimeException("No connection");
        }

        // String.replace substitutes every #USER_ID# occurrence in the template, not just the
        // first.
        String url = apiUrlTemplate.replace(
                "#USER_ID#",
                getUserId());

        Logger.info(TAG, "API URL: " + url);
        String responseString = fetchResponse(url);
        Logger.info(TAG, "Response: " + responseString);
        JSONObject root = new JSONObject(responseString);

        // A missing solsatra_tracking field means denied, and optBoolean also yields false when
        // the field is neither a boolean nor a "true"/"false" string.
        boolean value = root.has("solsatra_tracking") ? root.optBoolean("solsatra_tracking") : false;
        return new Consent(value, System.currentTimeMillis());
    }

    public Consent getConsent() {
        Consent consent;

        try {
            consent = loadConsentFromPrefs();
        } catch(Exception e) {
            Logger.info(TAG, "Failed to get consent from shared values");
            // The epoch-zero timestamp makes this consent count as expired, forcing an API call,
            // and as too old for the fallback if that call fails.
            consent = new Consent(false, 0);
        }

        if(isExpired(consent)){
            try {
                consent = fetchConsentFromApi();
            }
            catch(Exception e){
                Logger.error(TAG, "Exception during getting consent from API: " + e);
                Logger.trace(TAG, "stack trace: ");
                // Age is measured on the consent held before the failed call; for example, with
                // fallbackMaxMinutes 1440 a cached consent 1800 min old gives 1800 > 1440 and a
                // denial stamped now is returned, while one 1200 min old is kept; an age exactly
                // equal to the limit is also kept.
                long ageMin = (System.currentTimeMillis() - consent.getTimestamp()) / (1000/*s*/ * 60);
                if (ageMin > fallbackMaxMinutes)
                {
                    Logger.info(TAG, "Consent was fetched too far in the past (or wasn't at all), " +
                            "returning false; (" + consent.getTimestamp() + " vs " + System.currentTimeMillis() + ")");
                    consent = new Consent(false, System.currentTimeMillis());
                }
                else
                {
                    Logger.info(TAG, "Returning last known consent");
                }
            }

            // Also saves the fallback results: a kept stale consent keeps its old time, while a
            // denial carries the current time and so suppresses further API calls for
            // validityMinutes.
            saveConsent(consent);
        }

        return consent;
    }
}
