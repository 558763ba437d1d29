package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The picture of a picture-style push (PushNotifier.onlineToken names it). Pictures are fetched
 * from the asset server "https://iris.example/assets/" (system property "iris.url" overrides the
 * base) and kept in NotificationImageCache; showing a push uses the cached copy.
 */
public final class PushImageHelper {
    private static Bitmap bitmap;

    private PushImageHelper() {
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    /** Takes the named picture from the cache, or none. */
    public static void loadFallbackImage(Context context) {
        // Cleared first, so no name or no cached copy leaves no picture.
        bitmap = null;
        if (PushNotifier.onlineToken != null) {
            NotificationImageCache.loadTimeLog(context);
            bitmap = NotificationImageCache.loadImage(context, PushNotifier.onlineToken);
        }
    }

    /** Downloads the named picture into the cache (runs off the UI thread). */
    public static void fetchIrisService(Activity activity) {
        String name = PushNotifier.onlineToken;
        // Without a name or an activity nothing is fetched.
        if (name == null || activity == null) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            String base = System.getProperty("iris.url", "https://iris.example/assets/");
            conn = (HttpURLConnection) new URL(base + name).openConnection();
            // 10 s limits on connecting and on each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            // Null when the data is not an image; the cache and bitmap are then left as they were.
            Bitmap fetched = BitmapFactory.decodeStream(in);
            in.close();
            if (fetched != null) {
                NotificationImageCache.loadTimeLog(activity);
                // The time log is loaded before the save and written back after it.
                NotificationImageCache.saveImage(activity, fetched, name);
                NotificationImageCache.saveTimeLog(activity);
                bitmap = fetched;
            }
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
