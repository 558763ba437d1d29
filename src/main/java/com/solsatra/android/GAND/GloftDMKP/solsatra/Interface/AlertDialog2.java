package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;

/**
 * Full-screen dialog built by PopupBuilder; a button bound with setButtonAction reports its click
 * through a handler, so the listener runs as a message of its own.
 */
public class AlertDialog2 extends Dialog {

    final Handler handler;

    public AlertDialog2(Context context) {
        super(context, android.R.style.Theme_NoTitleBar);
        // Clicks are posted to this handler instead of being handled inside the click listener.
        this.handler = new PopupHandler(this);
    }

    /**
     * No title, transparent full-screen window, system bars hidden.
     */
    public static void applyWindowFlags(Window window) {
        // requestFeature must come before any content is set, or it throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PopupDialog.applyImmersiveMode(window);
    }

    public void setButtonAction(View button, final DialogActionListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message carries the clicked view's id as what and the listener as obj; the
                // listener runs later on the handler's looper.
                handler.obtainMessage(v.getId(), listener).sendToTarget();
            }
        });
    }

    public void setMessage(String text) {
        // Without the layout or the view, nothing happens.
        TextView message = (TextView) findViewById(R.id.gl_wp_popupMessageTv);
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(text);
        }
    }

    /**
     * The download progress line, shown in the message view.
     */
    public void setProgressText(String text) {
        setMessage(text);
    }

    public void setProgress(int progress) {
        ProgressBar bar = (ProgressBar) findViewById(R.id.gl_wp_popupProgressBar);
        if (bar != null) {
            // The bar is shown on its first update.
            bar.setVisibility(View.VISIBLE);
            bar.setProgress(progress);
        }
    }
}
