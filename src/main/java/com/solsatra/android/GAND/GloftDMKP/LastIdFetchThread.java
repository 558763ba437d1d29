/*
 * Background request that puts the current last id into lastIdRequestUrl, sends the encoded
 * request data and passes the JSON reply to onServiceResponse with the flag true; the fetch thread
 * reference is cleared at the end even when the reply fails to parse.
 */
package com.solsatra.android.GAND.GloftDMKP;

import org.json.JSONException;
import org.json.JSONObject;

final class LastIdFetchThread extends Thread {
    LastIdFetchThread() {
    }

    public final void run() {
        String response = InGameBrowserActivity.sendHttpRequest(InGameBrowserActivity.lastIdRequestUrl.replace("LAST_ID", InGameBrowserActivity.getLastId()), InGameBrowserActivity.encodeRequestData(InGameBrowserActivity.requestData));
        try {
            // Concatenation turns a null reply into the text null, which is not a JSON object, so
            // it throws and is ignored.
            InGameBrowserActivity.onServiceResponse(new JSONObject("" + response), true);
        } catch (JSONException e) {
        }
        InGameBrowserActivity.setFetchThread(null);
    }
}
