package com.solsatra.gllib.stream;

import com.solsatra.gllib.GLLib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the cmd and listen URLs of an Arion response on the item, then forwards the response.
 */
final class ArionUrlHandler implements ResponseCallback {
    private ShopItem item;
    private ResponseCallback callback;

    ArionUrlHandler(ShopItem item, ResponseCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void onResult(HttpResponse httpResponse) {
        // The callback runs only after both URLs are stored. If a key is missing or the body is
        // not JSON, this logs and reports instead, and cmdUrl may already have been replaced.
        try {
            JSONObject info = new JSONObject(httpResponse.getBody());
            item.cmdUrl = info.getString("cmd_url");
            item.listenUrl = info.getString("listen_url");
            callback.onResult(httpResponse);
        } catch (JSONException e) {
            GLLib.log("Error! Arion response is not json: " + httpResponse.getBody(), "Federation error", 6);
            GLLib.reportException();
        }
    }
}
