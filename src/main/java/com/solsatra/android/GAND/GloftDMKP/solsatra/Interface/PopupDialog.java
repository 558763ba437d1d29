/*
 * A full-screen, title-less dialog keeps a map from each bound view to its PopupCallback. It
 * routes every click through one shared listener to a PopupHandler2, which invokes the callback on
 * the handler's thread. It hides the system bars when built and again whenever focus returns. It
 * also offers setters that hide the title or message view when given empty text.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;

import java.util.HashMap;

public class PopupDialog extends Dialog {
    /**
     * Keyed by the clicked view; bindCallback fills it and the click listener looks the callback
     * up from it.
     */
    HashMap callbacks;
    /**
     * Created in the constructor, so callbacks run on the looper of the thread that constructs the
     * dialog.
     */
    Handler handler;
    private final View.OnClickListener clickListener;

    protected PopupDialog(Context a_oContext) {
        super(a_oContext, android.R.style.Theme_NoTitleBar);
        this.callbacks = new HashMap(10);
        this.handler = new PopupHandler2(this);
        this.clickListener = new PopupClickListener(this);
    }

    // Hides the system bars on devices without a hardware menu key
    public static void applyImmersiveMode(Window window) {
        if (!ViewConfiguration.get(AppSettingsUtils.getContext()).hasPermanentMenuKey()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Binding the same view again replaces its earlier callback, since the map is keyed by view.
     */
    protected void bindCallback(View a_oView, PopupCallback a_oCallback) {
        this.callbacks.put(a_oView, a_oCallback);
        a_oView.setOnClickListener(this.clickListener);
    }

    /**
     * Returns silently when the view is not in the current content.
     */
    public void setTitleText(String text) {
        TextView a_oTextView = (TextView) findViewById(R.id.gl_wp_popupTitleTv);
        if (a_oTextView != null) {
            // An empty or null text hides the view instead of showing a blank line.
            if (TextUtils.isEmpty(text)) {
                a_oTextView.setVisibility(View.GONE);
                return;
            }
            a_oTextView.setText(text);
        }
    }

    public void setMessageText(String text) {
        TextView a_oTextView = (TextView) findViewById(R.id.gl_wp_popupMessageTv);
        if (a_oTextView != null) {
            if (TextUtils.isEmpty(text)) {
                a_oTextView.setVisibility(View.GONE);
                return;
            }
            a_oTextView.setText(text);
        }
    }

    /**
     * Reapplied each time the window gains focus so the bars are hidden again after focus returns.
     */
    public void onWindowFocusChanged(boolean a_bHasFocus) {
        super.onWindowFocusChanged(a_bHasFocus);
        if (a_bHasFocus) {
            applyImmersiveMode(getWindow());
        }
    }

    public void show() {
        super.show();
        View a_oView = getWindow().getDecorView();
        a_oView.setAlpha(1.0f);
        a_oView.animate().alpha(1.0f).setDuration(250);
    }
}
