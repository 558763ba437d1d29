package com.solsatra.android.GAND.util;

/** A step that continues the flow when the player has made a choice (language picker → next state). */
public interface Advanceable {
    /**
     * Called once the player has chosen; moves the flow on.
     */
    void advance();
}
