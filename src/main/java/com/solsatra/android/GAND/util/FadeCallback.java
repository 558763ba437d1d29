package com.solsatra.android.GAND.util;

/** Told when a screen fade of TycoonGameState (fadeIn/fadeOut) has finished. */
public interface FadeCallback {
    /**
     * Called after the fade has finished, not when it starts.
     */
    void onFadeDone();
}
