/*
 * WebView that copies D-pad and gamepad button presses to the activity's onKeyDown and onKeyUp
 * before any input method sees them, so controller input reaches the activity while the page has
 * focus; other keys pass through unchanged.
 */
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

    public final boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                // Only key down and key up are forwarded.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    this.activity.onKeyDown(keyEvent.getKeyCode(), keyEvent);
                } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    this.activity.onKeyUp(keyEvent.getKeyCode(), keyEvent);
                }
                break;
        }
        // The super call runs for every key, forwarded or not, so the page still receives the
        // event and the activity's return value never consumes it.
        return super.dispatchKeyEventPreIme(keyEvent);
    }
}
