/*
 * Fetches a per-app config document over HTTP to learn an "etsv2" URL and a "gdid" value for one
 * data center. getEtsUrl starts the request and returns "0" until a URL is known; the caller then
 * polls parseResponse, which acts only once the sender has stopped running, and calls getEtsUrl
 * again after it returns true. A 302 reply stores the redirect target in static fields shared by
 * every instance, so the next getEtsUrl call from any loader requests that URL instead.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader {
    private static String redirectUrl;
    private static boolean serviceAvailable = true;
    private static boolean redirected = false;

    private HttpEventSender sender = null;
    /**
     * 0 means idle, 1 means a request was started and its reply not yet consumed; only 1 makes
     * parseResponse read the sender, which getEtsUrl has created by then.
     */
    private int state = 0;
    private String ets_url;
    String dataCenter;
    String gdid;
    private String appId;

    public ConfigLoader(String appId, String dataCenter) {
        this.appId = appId;
        this.dataCenter = dataCenter;
    }

    private void request(String url, String request) {
        if (sender == null) sender = new HttpEventSender();
        sender.connect(url, request);
    }

    public static boolean isServiceAvailable() {
        return serviceAvailable;
    }

    public final boolean parseResponse() {
        switch (state) {
            case 1:
                if (!sender.running) {
                    if (sender.flagSent != null) {
                        if (sender.response == 302) {
                            redirectUrl = sender.flagSent;
                            redirected = true;
                            AppUtils.logInfo("REDIRECT TO URL: "+ redirectUrl);
                            state = 0;
                        } else {
                            try {
                                String json = sender.flagSent;
                                JSONObject url = new JSONObject(json);
                                ets_url = url.getString("etsv2");
                                if (Build.VERSION.SDK_INT < 16 && ets_url.startsWith("https")) {
                                    ets_url = ets_url.replaceFirst("https", "http");
                                }
                                gdid = url.getString("gdid");
                                if (ets_url != null || gdid != null) state = 0;
                            } catch (JSONException e) {
                                AppUtils.logDebug(e.toString());
                            }
                        }
                    } else if (sender.flagSent == null) {
                        AppUtils.logDebug("RESPONSE NULL (https://config.service.example/config/"+ appId +") - "+ sender.response);
                    }
                    // Runs for every finished reply, parsed or not: the service counts as
                    // unavailable only when the code is 0x193 (decimal 403), and any other code
                    // sets it back to true.
                    int responseCode = sender.response;
                    serviceAvailable = responseCode != 0x193;
                }
                break;
        }
        return ets_url != null;
    }

    public final String getEtsUrl() {
        if (dataCenter == null || dataCenter.isEmpty()) {
            AppUtils.logDebug("Invalid dataCenter.");
            return "0";
        } else if (ets_url != null) {
            return ets_url;
        } else {
            state = 1;
            if (redirected && redirectUrl != null && !redirectUrl.isEmpty()) {
                request(redirectUrl, "");
            } else {
                request("https://config.service.example/config/", appId +"/datacenters/"+ dataCenter +"/urls");
            }
            return "0";
        }
    }
}
