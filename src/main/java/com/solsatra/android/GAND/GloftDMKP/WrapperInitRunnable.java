package com.solsatra.android.GAND.GloftDMKP;

import com.solsatra.android.wrapper.GameWrapper;

import javax.microedition.midlet.MIDlet;

/**
 * Sets the game's fixed 1280 by 720 dimensions and name, builds the wrapper, then closes the
 * launching activity.
 */
final class WrapperInitRunnable implements Runnable {
    private DisplaySizeRunnable parent;

    WrapperInitRunnable(DisplaySizeRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        boolean midletFlag = MIDlet.bzH;
        boolean midletState = MIDlet.bzx;
        GameWrapper.gameWidth = 1280;
        GameWrapper.gameHeight = 720;
        GameWrapper.gameName = "GloftDMKP";
        GameWrapper.enabled = true;
        new GameWrapper(Start.instance, 0.01F, "MB886".split(","), "".split(","),
                "com.solsatra.android.GAND.GloftDMKP");
        // Relies on the screen sizes the DisplaySizeRunnable stored on the activity.
        GameWrapper.setup(parent.activity.getPackageManager(), parent.activity.screenWidth, parent.activity.screenHeight);
        boolean midletStateAfter = MIDlet.bzx;
        // Finishing comes last so the activity is still alive for getPackageManager.
        parent.activity.finish();
    }
}
