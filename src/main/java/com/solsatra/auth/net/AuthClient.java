/*
 * Holds a single static client session: identity parts and credentials set through setters, a
 * config lookup, and an access-token request. startSession starts StartupThread, which calls
 * loadConfig to read this client's config, filling the locator base URL. It then calls
 * authorizeSession, which locates the auth service and posts the credentials. Each network method
 * sends through send, which runs an HttpRequest on that request's worker thread, then blocks,
 * polling every 100 ms until the request fails (done) or text arrives. Results go to the one
 * registered ResponseListener with an operation code, and a 403 on the config request turns off
 * all later sending.
 */
package com.solsatra.auth.net;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android.wrapper.PreferencesStore;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class AuthClient {
    /**
     * Hex digest of the key passed to setDeviceKey, or the raw key if digesting throws;
     * authorizeSession returns false at once while this is null.
     */
    private static String deviceKey      = null;
    private static String loginName      = null;
    private static String loginDomain    = null;
    private static String password       = null;
    private static String osName         = null;
    private static String osVersion     = null;
    private static String deviceModel    = null;
    private static String buildId        = null;
    private static String clientPrefix   = null;
    private static String clientSuffix   = null;
    /**
     * Cache of the joined client identity; each setter of one of its parts sets it back to null so
     * getClientInfo rebuilds it on the next call.
     */
    private static String clientInfo     = null;
    /**
     * Filled from a parsed authorize response and cleared by setLoginName, setLoginDomain and
     * setPassword, so changed credentials need a new authorization.
     */
    private static String accessToken    = null;
    /**
     * Locator base URL read from the config response; locate returns null until loadConfig has
     * filled it.
     */
    private static String pandoraUrl     = null;
    private static String marketingSiteUrl = null;
    /**
     * Set to true by StartupThread after authorizeSession succeeds; read through isAuthorized.
     */
    static boolean authorized            = false;
    private static String serviceUrl     = null;
    private static String datacenterId   = null;

    /**
     * Created by startSession; the no-auth-URL failure report in authorizeSession reads its
     * fields, so that path expects startSession to have run.
     */
    private static HttpRequest sharedRequest;
    static ResponseListener listener = null;
    /**
     * Turned off when the config request gets a 403; from then on send marks each request done
     * without contacting the network.
     */
    private static boolean requestsEnabled = true;

    static {
        System.currentTimeMillis();
    }

    /**
     * Joins login name and domain with a colon; an unset part appears as the text null, as Java
     * string concatenation renders it.
     */
    private static String getCredentials() {
        return loginName + ":" + loginDomain;
    }

    public static void setOsName(String username) {
        osName = username;
        clientInfo = null;
    }

    /**
     * Built once and cached: osName:osVersion:deviceModel:buildId, with the prefix put in front
     * when non-null and the suffix added when non-empty. Example: prefix p, parts Android, 13, X1,
     * 42 and suffix s give p:Android:13:X1:42:s.
     */
    public static String getClientInfo() {
        if (clientInfo == null) {
            clientInfo = osName + ":" + osVersion + ":" + deviceModel + ":" + buildId;
            if (clientPrefix != null)
                clientInfo = clientPrefix + ":" + clientInfo;

            String ss = clientSuffix;
            if (ss != null && !"".equals(ss))
                clientInfo += ":" + ss;
        }
        return clientInfo;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * The shared request is created before StartupThread starts, and the thread then loads config
     * and authorizes without blocking the caller.
     */
    public static void startSession() {
        sharedRequest = new HttpRequest();
        (new StartupThread()).start();
    }

    public static String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Clears the shared request's response fields and cancels it; the polling methods call this
     * after each finish, rather than resetting the local request they polled. Does nothing before
     * startSession.
     */
    static void resetRequest() {
        if (sharedRequest != null) {
            sharedRequest.responseCode = 0;
            sharedRequest.responseMessage = null;
            sharedRequest.error = null;
            sharedRequest.done = false;
            sharedRequest.responseDate = 0L;
            sharedRequest.reset();
        }
    }

    /**
     * GET to the config URL plus /datacenters; reports listener code 0 and returns the raw
     * response text, or null on failure.
     */
    public static String fetchDatacenters() {
        HttpRequest lr = new HttpRequest();
        String url = buildConfigUrl(null) + "/datacenters";
        send(url, "", 0, lr);
        String resultStr = null;
        while (true) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {}

            // done is set only on failure or when send skipped the request, so it is checked
            // before the text.
            if (isDone(lr)) {
                if (listener != null)
                    listener.onResult(0, null, lr.responseCode, lr.responseMessage, lr.error);
                resetRequest();
                return resultStr;
            }

            if (lr.responseText == null)
                continue;

            String jsonStr = lr.responseText;
            resultStr = jsonStr;
            if (listener != null)
                listener.onResult(0, jsonStr, lr.responseCode, lr.responseMessage, lr.error);

            resetRequest();
            return resultStr;
        }
    }

    /**
     * Blocking GET of the datacenter-specific config, or the plain config URL when no datacenter
     * id is set; listener code 1. Returns the decoded body, or null on failure.
     */
    static String loadConfig() {
        HttpRequest lr = new HttpRequest();
        String url = buildConfigUrl(datacenterId);
        send(url, "", 0, lr);
        String resultStr = null;
        while (true) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {}

            if (isDone(lr)) {
                // A 403 disables every later request made through send.
                if (lr.responseCode == 403)
                    requestsEnabled = false;

                if (listener != null)
                    listener.onResult(1, null, lr.responseCode, lr.responseMessage, lr.error);

                resetRequest();
                return resultStr;
            }

            if (lr.responseText == null)
                continue;

            String data = DataUtil.responseToString(DataUtil.decodeResponse(lr.responseText));
            resultStr = data;

            try {
                // org.json getString throws when a key is missing or not a string, so pandoraUrl,
                // read first, can be set while a later failure leaves marketingSiteUrl unchanged;
                // the exception is only printed and the text is still returned.
                JSONObject jo = new JSONObject(DataUtil.extractJson(data));
                pandoraUrl = jo.getString("pandora");
                new StringBuilder().append(jo.getString("gllive-ope")).append("social_player.php");
                jo.getString("tapjoy");
                jo.getString("offline_items");
                jo.getString("game_portal");
                jo.getString("status");
                jo.getString("crm_iap");
                jo.getString("ads_agency");
                AppPaths.setMarketingSiteUrl(marketingSiteUrl = jo.getString("marketing_site"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listener != null)
                listener.onResult(1, lr.responseText, lr.responseCode, lr.responseMessage, lr.error);

            resetRequest();
            return resultStr;
        }
    }

    /**
     * Locates the auth service, posts the form built below and blocks until it finishes; listener
     * code 2. Returns true once response text arrives, and false when deviceKey is unset, no auth
     * URL is found, or the request fails.
     */
    public static boolean authorizeSession() {
        /*
         * Requests an access token from the located auth service
         */
        if (deviceKey == null) return false;

        // locate returns null while pandoraUrl is empty, so loadConfig must have succeeded before
        // this can find a URL.
        String authUrl = DataUtil.resolveUrl(locate("auth"), true);

        if (authUrl == null || authUrl.equals("")) {
            if (listener != null)
                listener.onResult(2, null, sharedRequest.responseCode, sharedRequest.responseMessage, sharedRequest.error);

            resetRequest();
            return false;
        }

        HttpRequest lr = new HttpRequest();

        String[] strVals = new String[] {
                "authorize"
        };

        int nParams = 1;

        String[] formFields = new String[] {
                "clientId", "username", "password", "scope", "device_id", "access_token_only"
        };

        int nNormalFormFields = 6;

        String[] formFieldValues = new String[] {
                getCredentials(), password, "storage auth config asset transaction message", deviceKey, null, null, null, null, null
        };

        int i, j;
        // Appends one URL-encoded path segment per entry; with the single entry the URL ends in
        // /authorize.
        for (i = 0; i < nParams; i++) {
            if ("clientId".equals(strVals[i]))
                authUrl += "/" + DataUtil.urlEncode(getClientInfo());
            else
                authUrl += "/" + DataUtil.urlEncode(strVals[i]);
        }

        String postData = "";

        // "clientId" takes no entry from formFieldValues
        for (i = 0, j = 0; i < nNormalFormFields; ++i) {
            if ("clientId".equals(formFields[i])) {
                postData = DataUtil.addParam(postData, "client_id", getClientInfo(), true);
                continue;
            }

            // j walks formFieldValues only for the fields other than clientId. That gives username
            // getCredentials(), password the password, scope the fixed scope list and device_id
            // the device key. access_token_only gets a null and is left out of the body.
            if (formFieldValues[j] != null) {
                postData = DataUtil.addParam(postData, formFields[i], formFieldValues[j], true);
            }
            j++;
        }

        // Method 1 is POST, with the form as the body.
        send(authUrl, "" + postData, 1, lr);

        while (true) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {}

            if (isDone(lr)) {
                if (listener != null)
                    listener.onResult(2, null, lr.responseCode, lr.responseMessage, lr.error);
                resetRequest();
                return false;
            }

            if (lr.responseText == null)
                continue;

            // A failure to parse access_token is printed and leaves the previous token in place.
            String sresp = DataUtil.responseToString(DataUtil.decodeResponse(lr.responseText));
            try {
                accessToken = (new JSONObject(DataUtil.extractJson(sresp))).getString("access_token");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listener != null)
                listener.onResult(2, sresp, lr.responseCode, lr.responseMessage, lr.error);

            resetRequest();
            return true;
        }
    }

    public static void setListener(ResponseListener l) {
        listener = l;
    }

    /**
     * method is the HttpRequest code: 0 GET, 1 POST, 2 DELETE, 3 HEAD. When requests are disabled,
     * the request is marked done without running, which callers treat as failure.
     */
    public static void send(String urlStr, String body, int method, HttpRequest lr) {
        if (requestsEnabled)
            lr.execute(urlStr, body, method);
        else
            lr.done = true;
    }

    /**
     * False for a null request; true once the request has ended as a failure or was skipped.
     */
    static boolean isDone(HttpRequest lr) {
        return lr != null && lr.done;
    }

    public static void setClientPrefix(String clientPrefix) {
        AuthClient.clientPrefix = clientPrefix;
        clientInfo = null;
    }

    public static void setOsVersion(String osVersion) {
        AuthClient.osVersion = osVersion;
        clientInfo = null;
    }

    public static void setDeviceModel(String deviceModel) {
        AuthClient.deviceModel = deviceModel;
        clientInfo = null;
    }

    public static void setBuildId(String buildId) {
        AuthClient.buildId = buildId;
        clientInfo = null;
    }

    public static void setClientSuffix(String clientSuffix) {
        AuthClient.clientSuffix = clientSuffix;
        clientInfo = null;
    }

    public static void setServiceUrl(String serviceUrl) {
        AuthClient.serviceUrl = serviceUrl;
    }

    /**
     * Starts UrlFetchThread only for a non-empty URL; that thread reports through the listener
     * with code 5.
     */
    public static void fetchUrlAsync(String url) {
        if (url != null && !url.equals("")) {
            (new UrlFetchThread(url)).start();
            return;
        }
    }

    /**
     * Blocking GET of pandoraUrl/locate/key; the alert key also carries client id and credentials
     * as query parameters. Returns the decoded body, or null if pandoraUrl is empty or the request
     * fails, without calling the listener or resetRequest.
     */
    private static String locate(String key) {
        HttpRequest lr = new HttpRequest();
        String path = null;
        String purl = pandoraUrl;
        if (purl == null || purl.length() == 0)
            return null;
        else if ("alert".equals(key))
            path = (purl + "/locate/" + key) + "?client_id=" + DataUtil.urlEncode(getClientInfo()) + "&credential=" + DataUtil.urlEncode(getCredentials());
        else
            path = purl + "/locate/" + key;

        send(path, "", 0, lr);

        while (true) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {}

            if (isDone(lr))
                return null;

            if (lr.responseText != null) {
                String sresp = DataUtil.responseToString(DataUtil.decodeResponse(lr.responseText));
                return sresp;
            }
        }
    }

    public static void setDatacenterId(String s) {
        datacenterId = s;
    }

    /**
     * Example: with datacenter id eu the result is the fixed config root without its trailing
     * slash, then /config/, the encoded client info and /datacenters/eu/urls; without an id it
     * stops after the client info.
     */
    private static String buildConfigUrl(String datacenterId) {
        String configRootReplaced = (new StringBuilder()).append("https://config.example/").toString();
        String url = configRootReplaced;
        if (configRootReplaced.endsWith("/"))
            url = configRootReplaced.substring(0, configRootReplaced.length() - 1);

        url = (new StringBuilder()).append(url).append("/config/").append(DataUtil.urlEncode(getClientInfo())).toString();
        if (datacenterId != null)
            url = (new StringBuilder()).append(url).append("/datacenters/").append(datacenterId).append("/urls").toString();

        return url;
    }

    /**
     * Maps each of the first 16 characters to a lowercase letter by char code mod 25 plus 97, so
     * only a to y appear; A (65) gives 65 % 25 = 15, 15 + 97 = 112, p. Shorter input gives a
     * shorter key, and null text throws.
     */
    public static String toAlphaKey(String text) {
        String resullt = "";
        for (int i = 0; i < 16; i++)
            if (i < text.length()) {
                int unicode = (text.charAt(i) % 25) + 97;
                resullt += Character.valueOf((char) unicode);
            }

        return resullt;
    }

    public static void setLoginDomain(String loginDomain) {
        AuthClient.loginDomain = loginDomain;
        accessToken = null;
    }

    public static void setPassword(String password) {
        AuthClient.password = password;
        accessToken = null;
    }

    public static void setLoginName(String loginName) {
        AuthClient.loginName = loginName;
        accessToken = null;
    }

    public static boolean isAuthorized() {
        return authorized;
    }

    /*
     * Builds the anonymous device id; for platform type 2 a stored id is reused if present,
     * otherwise the new one is stored.
     */
    public static String buildDeviceId(boolean triggredByDemand, boolean createAnonymousID) {
        String deviceId = "";

        // Platform type 1 uses the device id, 2 reuses a stored id, and any other value takes the
        // first non-empty of four identifiers.
        int osType = AppPaths.getPlatformType();
        String bundleID = AppPaths.getBundleId();
        // gameId is everything after the first 21 characters of the bundle id; a shorter bundle id
        // throws StringIndexOutOfBoundsException.
        String gameId = bundleID.substring(20+1, bundleID.length());
        String fedAnonName = gameId+"_fed_anon_name";

        switch (osType) {
            case 1:
                deviceId = AppPaths.getDeviceId();
                break;
            case 2:
                if (PreferencesStore.getContext() == null)
                    PreferencesStore.init(AppPaths.getContext());

                // Returning here gives back the exact encoded string stored by an earlier call, so
                // the timestamp inside it stays fixed across calls.
                deviceId = PreferencesStore.getString(fedAnonName);
                if (deviceId != null && !deviceId.equals(""))
                    return deviceId;

                deviceId = AppPaths.getDeviceId();
                break;
            default:
                deviceId = AppPaths.getPrimaryIdentifier();
                if (deviceId.equals(""))
                    deviceId = AppPaths.getSecondaryIdentifier();
                if (deviceId.equals(""))
                    deviceId = AppPaths.getTertiaryIdentifier();
                if (deviceId.equals(""))
                    deviceId = AppPaths.getFallbackIdentifier();
                break;
        }


        String anonDevId = deviceId + gameId;

        // Reset, update, read: the same order as setDeviceKey uses on the shared DataUtil digest.
        DataUtil.resetDigest();

        try {
            DataUtil.updateDigest(anonDevId, null);

            anonDevId = DataUtil.digestHex();

            // Keeps 16 hex characters of the digest of device id plus game id.
            anonDevId = anonDevId.substring(0, 16);

            if (osType == 2) {
                String dateStr = "android_v2_" + gameId + "_";

                // With game id g this gives android_v2_g_T_ followed by the 16 hex characters,
                // where T is the current Unix time in seconds; other types give android_ and the
                // 16 hex characters.
                anonDevId = dateStr + String.valueOf(System.currentTimeMillis() / 1000L) + "_" + anonDevId;
            } else {
                anonDevId = "android_" + anonDevId;
            }

            // The composed text is encoded once more before it is stored and returned.
            anonDevId = DataUtil.encodeBytes(anonDevId.getBytes());
            if (osType == 2)
                PreferencesStore.putString(fedAnonName, anonDevId);

            return anonDevId;
        } catch (UnsupportedEncodingException e) {
            String deviceIdUniqueCombined = null;
            return deviceIdUniqueCombined;
        }

    }

    /**
     * Stores the hex digest of key rather than the key itself; if digesting throws, the raw key is
     * kept.
     */
    public static void setDeviceKey(String key, boolean useDeviceKeyUnchanged) {
        String rKey = key;

        try {
            DataUtil.resetDigest();
            DataUtil.updateDigest(key, null);
            rKey = DataUtil.digestHex();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        deviceKey = rKey;
    }

}
