package com.solsatra.gllib.stream;

import com.solsatra.gllib.GLLib;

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
        // Both URLs are stored only when the body is JSON holding both keys; otherwise this logs
        // and reports, and the item keeps its URLs. The callback runs either way.
        try {
            JSONObject info = new JSONObject(httpResponse.getBody());
            String cmdUrl = info.getString("cmd_url");
            item.listenUrl = info.getString("listen_url");
            item.cmdUrl = cmdUrl;
        } catch (Exception e) {
            GLLib.log("Error! Arion response is not json: " + httpResponse.getBody(), "Federation error", 6);
            GLLib.reportException();
        }
        callback.onResult(httpResponse);
    }
}
