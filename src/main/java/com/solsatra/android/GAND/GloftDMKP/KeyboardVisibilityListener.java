/*
 * Infers on each global layout pass whether the soft keyboard is open by comparing the window's
 * visible frame with the content view's height; it stores the result in keyboardVisible and hides
 * the joystick cursor while the keyboard is up.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private InGameBrowserActivity activity;
    private View contentView;

    KeyboardVisibilityListener(InGameBrowserActivity inGameBrowserActivity, View view) {
        this.activity = inGameBrowserActivity;
        this.contentView = view;
    }

    public final void onGlobalLayout() {
        Rect rect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(rect);
        int i = rect.bottom - rect.top;
        int height = this.contentView.getHeight();
        // The keyboard counts as hidden while the visible frame covers more than 80% of the view.
        boolean keyboardHidden = height == 0 || ((double) i) / ((double) height) > 0.8d;
        if (keyboardHidden) {
            this.activity.keyboardVisible = false;
            this.activity.cursorView.setVisibility(View.VISIBLE);
            return;
        }
        this.activity.keyboardVisible = true;
        this.activity.cursorView.setVisibility(View.INVISIBLE);
    }
}
