/*
 * Parses a JSON array of data-center objects into PackManager.dataCenters and
 * PackManager.preferredDc. It then hands the wrapped callback a new DATACENTERS response that
 * keeps the original status, exception and URL, but has an empty body and the tag given at
 * construction. A JSONException is reported and does not stop the callback.
 */
package com.solsatra.gllib.stream;

import com.solsatra.gllib.GLLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataCenterListHandler implements ResponseCallback {
    private ResponseCallback callback;
    private String tag;

    public DataCenterListHandler(ResponseCallback callback, String tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public final void onResult(HttpResponse httpResponse) {
        String body = httpResponse.getBody();
        try {
            JSONArray data = new JSONArray(body);
            // If the body is not an array, this line is never reached and the previous array
            // stays. A bad element mid-loop leaves the new array with null slots from that index
            // on.
            PackManager.dataCenters = new DataCenter[data.length()];
            for (int i = 0; i < data.length(); i++) {
                JSONObject dc = data.getJSONObject(i);
                String dcName = dc.getString("name");
                String dcStatus = dc.getString("status");
                String dcCountry = dc.getString("country_code");
                boolean dcPreferred = dc.getBoolean("preferred");
                // If several entries are marked preferred, the last one wins. Without any,
                // preferredDc keeps its earlier value.
                if (dcPreferred)
                    PackManager.preferredDc = dcName;
                PackManager.dataCenters[i] = new DataCenter(dcName, dcPreferred, dcStatus, dcCountry);
            }
        } catch (JSONException e) {
            GLLib.reportException();
        }
        callback.onResult(new HttpResponse(RequestTypes.DATACENTERS, "", null, tag, httpResponse.statusCode, httpResponse.statusMessage, httpResponse.exception, httpResponse.url));

    }
}
