package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.app.Activity;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;

import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;

/**
 * The "checking" popup with a progress bar shown while a check runs. show and dismiss may be
 * called from any thread and any number of times: the work is posted to the activity's UI thread,
 * a second show only changes the text.
 */
public class CheckingDialog {

    private Activity activity;
    private AlertDialog2 dialog;
    private String text;

    public void show(Activity owner, String message) {
        final Activity act;
        synchronized (this) {
            activity = owner;
            text = message;
            // The owner is read inside the lock, so the post goes to the activity this call stored
            // even when another show runs at the same time.
            act = owner;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOnUiThread();
            }
        });
    }

    public void dismiss() {
        final Activity act;
        synchronized (this) {
            act = activity;
        }
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissOnUiThread();
            }
        });
    }

    private synchronized void showOnUiThread() {
        // A finishing activity cannot host a new window, so show does nothing then. A later show
        // on a live activity still works.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only the first show builds the dialog. Later shows find it here and only swap the
        // message text.
        if (dialog == null) {
            dialog = new PopupBuilder(activity, InterfaceConfigManager.getFullDrmConfig())
                    .setMessage(text).showProgress().setCancelable(false).show();
        }
        TextView message = (TextView) dialog.findViewById(R.id.gl_wp_popupMessageTv);
        if (message != null) {
            message.setText(text);
        }
    }

    private synchronized void dismissOnUiThread() {
        // A second dismiss finds no dialog and does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
