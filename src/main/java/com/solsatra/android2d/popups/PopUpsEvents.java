package com.solsatra.android2d.popups;

import com.solsatra.callback.OnlineManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells about the pop-up view: its visibility (or failure) to PopUps.onVisibilityChanged, which
 * ends the pop-up and tells the game it closed (ErrorLog tells it when one is shown), and each
 * link the page opens to the game (callback 3, with the link as strippedAction).
 */
final class PopUpsEvents {
    private PopUpsEvents() {
    }

    static void notifyVisibilityChanged(int code) {
        PopUps.onVisibilityChanged(code);
    }

    static void notifyError() {
        // A load error is reported as the view turning invisible, so the pop-up closes the same
        // way as any other.
        notifyVisibilityChanged(ViewStatus.E_VS_INVISIBLE.code);
    }

    static void notifyUrlLoading(String url) {
        JSONObject params = new JSONObject();
        try {
            params.put("strippedAction", url);
        } catch (JSONException e) {
        }
        OnlineManager.onPopUpCallback(3, params);
    }
}
