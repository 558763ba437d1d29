package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the support library's notification builder (obfuscated name bs) that
 * PushNotification/CompatNotification uses on old SDKs; builds through Notification.Builder.
 * Fields: cM content intent, cN large icon, cO number, cZ the notification whose sound, stream
 * and delete intent are set directly.
 */
public class bs {
    private final Notification.Builder builder;
    public PendingIntent cM;
    public Bitmap cN;
    public int cO;
    public Notification cZ = new Notification();
    private int defaults;

    public bs(Context context) {
        builder = new Notification.Builder(context);
    }

    public bs b(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public bs c(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public bs d(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public bs p(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public bs a(long when) {
        builder.setWhen(when);
        return this;
    }

    public bs i(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public bs q(int d) {
        defaults = d;
        return this;
    }

    public Notification aE() {
        builder.setContentIntent(cM);
        if (cN != null) {
            builder.setLargeIcon(cN);
        }
        if (cO > 0) {
            builder.setNumber(cO);
        }
        builder.setDefaults(defaults);
        if (cZ.sound != null) {
            builder.setSound(cZ.sound, cZ.audioStreamType);
        }
        if (cZ.deleteIntent != null) {
            builder.setDeleteIntent(cZ.deleteIntent);
        }
        return builder.build();
    }
}
