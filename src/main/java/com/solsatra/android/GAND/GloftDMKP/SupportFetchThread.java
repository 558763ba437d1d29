/*
 * Background request to serviceBaseUrl with ctg=SUPPORT that carries the encoded request data; a
 * reply parsing as a JSON object goes to onServiceResponse with the flag false, and anything else,
 * null included, is ignored.
 */
package com.solsatra.android.GAND.GloftDMKP;

import org.json.JSONException;
import org.json.JSONObject;

final class SupportFetchThread extends Thread {
    SupportFetchThread(InGameBrowserActivity inGameBrowserActivity) {
    }

    public final void run() {
        String response = InGameBrowserActivity.sendHttpRequest(InGameBrowserActivity.serviceBaseUrl + "?ctg=SUPPORT", InGameBrowserActivity.encodeRequestData(InGameBrowserActivity.requestData));
        try {
            InGameBrowserActivity.onServiceResponse(new JSONObject("" + response), false);
        } catch (JSONException e) {
        }
    }
}
