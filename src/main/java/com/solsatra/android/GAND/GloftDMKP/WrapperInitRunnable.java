/*
 * Configures ScreenAdapter's static settings (1280 by 720 design size, canvas scaling), creates
 * the adapter, launches the matching screen with the sizes DisplaySizeRunnable measured, then
 * finishes the starting activity.
 */
package com.solsatra.android.GAND.GloftDMKP;

import com.solsatra.android.wrapper.ScreenAdapter;


final class WrapperInitRunnable implements Runnable {
    private DisplaySizeRunnable parent;

    WrapperInitRunnable(DisplaySizeRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        ScreenAdapter.designWidth = 1280;
        ScreenAdapter.designHeight = 720;
        ScreenAdapter.activitySuffix = "GloftDMKP";
        ScreenAdapter.useCanvasScale = true;
        new ScreenAdapter(Start.instance, 0.01F, "MB886".split(","), "".split(","),
                "com.solsatra.android.GAND.GloftDMKP");
        ScreenAdapter.launchForScreen(parent.activity.getPackageManager(), parent.activity.screenWidth, parent.activity.screenHeight);
        parent.activity.finish();
    }
}
