/*
 * Picks the update-version text for this build and locale from a downloaded JSON object: it looks
 * first under the midlet-version key and then under "default", each keyed by the lowercase locale
 * code, and passes on the string it finds, or null when nothing matches or the data is not JSON;
 * error statuses are forwarded unchanged.
 */
package com.solsatra.federation;

import com.solsatra.gllib.GLLib;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class VersionTextCallback implements ResultCallback {
    private ResultCallback callback;

    VersionTextCallback(FederationWorker worker, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onStatus(int status) {
        callback.onStatus(status);
    }

    @Override
    public final void onData(Object data) {
        if (!(data instanceof JSONObject)) {
            callback.onData(null);
        } else {
            JSONObject object = (JSONObject) data;
            GLLib.log("FederationWorker: Update version texts received, trying with: " 
                + OnlineUtils.getMidletVersion() + " , " 
                + OnlineUtils.getLocaleCode().toLowerCase());
            // Either key being present is enough to try; the version lookup runs first even when
            // only "default" exists, and the JSONException it throws then leads to the fallback.
            if (object.has(OnlineUtils.getMidletVersion()) || object.has("default")) {
                try {
                    JSONObject versionObject = object.getJSONObject(OnlineUtils.getMidletVersion());
                    // For example, if the version entry exists but has no "fr" key, this throws
                    // and the "fr" text under "default" is used instead.
                    String updateInfo = versionObject.getString(OnlineUtils.getLocaleCode().toLowerCase());
                    callback.onData(updateInfo);
                    return;
                } catch (JSONException e) {
                    // Falls back to the texts under "default"
                    try {
                        JSONObject defaultObject = object.getJSONObject("default");
                        String defaultInfo = defaultObject.getString(OnlineUtils.getLocaleCode().toLowerCase());
                        callback.onData(defaultInfo);
                        return;
                    } catch (JSONException e2) {
                        GLLib.log("FederationWorker: Update version texts not found in downloaded asset from Iris: " 
                            + OnlineUtils.getMidletVersion() + " , " 
                            + OnlineUtils.getLocaleCode().toLowerCase());
                        callback.onData(null);
                    }
                }
            } else {
                callback.onData(null);
            }
        }
    }
}
