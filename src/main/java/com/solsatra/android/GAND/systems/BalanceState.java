package com.solsatra.android.GAND.systems;

import java.util.Vector;

/** The countdown timers GameLauncher advances each frame (engine CountdownTimer): running and finished ones. */
public final class BalanceState {
    public final Vector activeTimers = new Vector();
    /**
     * Timers that have run out, kept apart from activeTimers.
     */
    public final Vector finishedTimers = new Vector();
}
