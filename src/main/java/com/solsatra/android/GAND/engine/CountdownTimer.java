/*
 * Counts elapsed time toward a duration: start() zeroes the count and clears finished, each
 * advance(i) adds i, and isDone needs finished and enabled both set.
 */
package com.solsatra.android.GAND.engine;

import com.solsatra.gllib.GLLib;

public final class CountdownTimer {
    private long startTime;
    /**
     * Starts true, so a timer that was never started reports done.
     */
    private boolean finished = true;
    public boolean enabled = true;
    public int type = -1;
    public long duration;

    public CountdownTimer() {
        this(0, 1000);
    }

    public CountdownTimer(int i, int i2) {
        boolean z = (i == 0 || i == 1) ? true : false;
        if (z) {
            this.type = i;
            this.duration = (long) i2;
            return;
        }
        GLLib.reportError("Error creating timer. Please use a compatible timer type.");
    }

    public final boolean isDone() {
        return this.finished && this.enabled;
    }

    public final void advance(int i) {
        // Finished is only set on a later call, once the count has already reached duration.
        if (this.startTime < this.duration) {
            this.startTime = Log2.addSaturatedLong(this.startTime, i);
        } else {
            this.finished = true;
        }
    }

    public final void start() {
        this.enabled = true;
        this.finished = false;
        this.startTime = 0;
    }

    public final boolean isFinished() {
        return isDone();
    }
}
