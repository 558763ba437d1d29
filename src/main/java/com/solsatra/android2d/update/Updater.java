package com.solsatra.android2d.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android2d.link.LinkChecker;

/**
 * Sends the player to the store page of the update: the link the version check found, opened in
 * the device's viewer with the update message shown.
 */
public final class Updater {
    private static String message;

    private Updater() {
    }

    public static String getDownloadLink() {
        // Null until a check has been started.
        return LinkChecker.getLink();
    }

    public static void setMessage(String text) {
        message = text;
    }

    public static void openLink(final String url) {
        final Activity activity = AppPaths.getActivity();
        // Without an activity or a link nothing is shown or opened.
        if (activity == null || url == null) return;
        // The toast needs the UI thread, so both steps run there.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (message != null) Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                try {
                    // With no app to open the link, the exception is swallowed; the toast has
                    // already been shown.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
            }
        });
    }
}
