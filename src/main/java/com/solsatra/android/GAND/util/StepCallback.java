package com.solsatra.android.GAND.util;

/** A quest step's callback for a TycoonGameState screen fade (schedulePause/scheduleResume): onStep runs when the fade ends. */
public interface StepCallback extends FadeCallback {
    void onStep();

    /**
     * The fade's end is routed here, so implementers only write onStep.
     */
    default void onFadeDone() { onStep(); }
}
