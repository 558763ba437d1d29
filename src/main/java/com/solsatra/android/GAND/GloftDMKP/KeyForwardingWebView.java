package com.solsatra.android.GAND.GloftDMKP;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

final class KeyForwardingWebView extends WebView {
    private InGameBrowserActivity activity;

    public KeyForwardingWebView(InGameBrowserActivity inGameBrowserActivity, Context context) {
        super(context);
        this.activity = inGameBrowserActivity;
    }

    /**
     * Arrow and gamepad keys are copied to the activity before the IME sees them. The WebView
     * still gets every key as well.
     */
    public final boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case 19:
            case 20:
            case 21:
            case 22:
            case 96:
            case 97:
            case 99:
            case 100:
            case 102:
            case 103:
            case 108:
            case 109:
                // Action 0 is key down and action 1 is key up. Other actions are not forwarded.
                if (keyEvent.getAction() == 0) {
                    this.activity.onKeyDown(keyEvent.getKeyCode(), keyEvent);
                } else if (keyEvent.getAction() == 1) {
                    this.activity.onKeyUp(keyEvent.getKeyCode(), keyEvent);
                }
                break;
        }
        return super.dispatchKeyEventPreIme(keyEvent);
    }
}
