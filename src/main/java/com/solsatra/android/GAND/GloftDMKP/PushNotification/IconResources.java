package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.content.Context;

/**
 * Resource id of the notification's large icon, looked up by name: drawable "ic_launcher", else
 * the mipmap of that name.
 */
public final class IconResources {
    private static int largeIconId;

    private IconResources() {
    }

    /**
     * Must run before getLargeIconId; before that, and when neither resource exists, the id is 0.
     */
    public static void load(Context context) {
        String pkg = context.getPackageName();
        largeIconId = context.getResources().getIdentifier("ic_launcher", "drawable", pkg);
        if (largeIconId == 0) {
            largeIconId = context.getResources().getIdentifier("ic_launcher", "mipmap", pkg);
        }
    }

    public static int getLargeIconId() {
        return largeIconId;
    }
}
