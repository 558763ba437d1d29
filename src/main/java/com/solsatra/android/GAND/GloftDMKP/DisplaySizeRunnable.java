/*
 * Measures the screen, orients width and height to match the configured orientation, then posts
 * WrapperInitRunnable to the UI thread, which reads the resulting sizes from the activity. With
 * ads enabled, on API levels below N (24) and on any model but one excluded one, the full display
 * size is read through reflection; otherwise the loading view's laid-out size is used.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.wrapper.WrapperConfig;

import java.lang.reflect.Method;

final class DisplaySizeRunnable implements Runnable {
    final Start activity;

    DisplaySizeRunnable(Start activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Display defaultDisplay = ((WindowManager) Start.instance.getApplicationContext().getSystemService("window"))
                .getDefaultDisplay();
        if (WrapperConfig.adsEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !Build.MODEL.equals("SM-N915FY")) {
            // The real size includes the area taken by the system bars
            Point point = new Point();
            try {
                Method getRealSize = Class.forName("android.view.Display")
                        .getDeclaredMethod("getRealSize", Point.class);
                if (!getRealSize.isAccessible()) {
                    getRealSize.setAccessible(true);
                }
                // If the reflective call fails, the exception is swallowed and the point stays 0
                // by 0, so both sizes become 0.
                getRealSize.invoke(defaultDisplay, point);
            } catch (Exception e) {
            }
            activity.screenWidth = point.x;
            activity.screenHeight = point.y;
        } else {
            activity.screenWidth = activity.loadingView.getWidth();
            activity.screenHeight = activity.loadingView.getHeight();
        }
        new StringBuilder("Orientation:").append(WrapperConfig.screenOrientation);
        // Swap the sizes when they disagree with the configured orientation
        if (WrapperConfig.screenOrientation.compareTo("sensorLandscape") == 0 && activity.screenWidth < activity.screenHeight
                || WrapperConfig.screenOrientation.compareTo("portrait") == 0 && activity.screenWidth > activity.screenHeight) {
            // E.g. "sensorLandscape" with 720 by 1280 becomes 1280 by 720; "portrait" with 1280 by
            // 720 becomes 720 by 1280.
            int width = activity.screenWidth;
            activity.screenWidth = activity.screenHeight;
            activity.screenHeight = width;
        }
        new StringBuilder("display_w:").append(activity.screenWidth).append(" display_h:").append(activity.screenHeight);
        Start.instance.runOnUiThread(new WrapperInitRunnable(this));
    }
}
