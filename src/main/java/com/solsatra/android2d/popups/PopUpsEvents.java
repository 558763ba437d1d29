package com.solsatra.android2d.popups;

import com.solsatra.callback.OnlineManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game about the pop-up view: shown (callback 1), hidden or failed (2), and each link
 * the page opens (3, with the link as strippedAction).
 */
final class PopUpsEvents {
    private PopUpsEvents() {
    }

    static void notifyVisibilityChanged(int code) {
        JSONObject params = new JSONObject();
        try {
            params.put("isAnimated", ErrorLog.getInstance().assetState.dialogConfig != null && ErrorLog.getInstance().assetState.dialogConfig.animated);
        } catch (JSONException e) {
        }
        OnlineManager.onPopUpCallback(code == ViewStatus.E_VS_VISIBLE.code ? 1 : 2, params);
    }

    static void notifyError() {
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
