/*
 * Handles the profile response during init: it replaces the worker's credential set with the JSON
 * "credentials" array, pushes the credentials when the worker is connected, and passes the
 * response on; a non-JSON response or an absent or empty array is reported as status 1018 through
 * the inherited onStatus.
 */
package com.solsatra.federation;

import com.solsatra.gllib.GLLib;
import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

final class FetchCredentialsTask extends CallbackWrapper {
    private FederationWorker manager;
    private ResultCallback callback;

    FetchCredentialsTask(FederationWorker worker, ResultCallback wrapperCallback, ResultCallback callback) {
        super(wrapperCallback);
        manager = worker;
        this.callback = callback;
    }

    @Override
    public final void onData(Object data) {
        GLLib.log(new StringBuilder("FederationWorker: Looking for all my credentials in ").append(data).toString());
        if (data != null && data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            JSONArray credentials = json.optJSONArray("credentials");
            // The set is cleared only after a non-empty array is found, so an empty or absent
            // array leaves the credentials already known untouched.
            if (credentials != null && credentials.length() > 0) {
                FederationWorker worker = manager;
                GLLib.log("FederationWorker: Cleared the credentials set");
                worker.credentialList.clear();
                for (int i = 0; i < credentials.length(); i++) {
                    String credential = credentials.optString(i);
                    if (credential == null) {
                        GLLib.log("FederationWorker: No String credential set. This must be an error");
                    } else {
                        manager.addCredentials(credential);
                    }
                }
                // Account types and push recording run only while connected, and only after every
                // entry has been added.
                if (manager.connected) {
                    FederationWorker.initAccountTypes();
                    manager.recordCredentialsToPush();
                }
                callback.onData(data);
            } else {
                onStatus(1018);
            }
        } else {
            onStatus(1018);
        }
    }
}
