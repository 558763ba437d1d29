package com.solsatra.android.GAND.balance;

/**
 * The game clock. update() runs once per frame (GameLauncher) and measures the frame's real
 * duration; the game delta is that duration scaled by the debug speed (100 = normal) plus any
 * elapsed time handed in from outside (time spent away, restored on load). Every getter of the
 * frame delta returns the same game delta in milliseconds.
 */
public final class FrameTimer {
    /** Longest real frame counted, so a stall does not jump the game ahead. */
    private static final int MAX_FRAME_MS = 1000;

    /**
     * -1 marks that no frame has been measured yet, so the first update gives a real delta of 0.
     */
    private static long lastTime = -1L;
    private static int realDelta;
    private static int delta;
    private static int speed = 100;
    private static long totalTime;
    private static long timeOffset;
    private static long pendingElapsed;

    private FrameTimer() {}

    public static void update() {
        long t = System.currentTimeMillis();
        // Clamped to 0..MAX_FRAME_MS: a clock moved backwards gives 0, and a 5 s stall counts as
        // 1000 ms.
        realDelta = lastTime < 0L ? 0 : (int) Math.max(0L, Math.min(t - lastTime, MAX_FRAME_MS));
        lastTime = t;
        // Computed in long. For example, 16 ms at speed 200 gives 32 ms, plus any pending elapsed
        // time.
        long d = (long) realDelta * speed / 100 + pendingElapsed;
        // Pending time is spent in this one frame only.
        pendingElapsed = 0L;
        // Capped at Integer.MAX_VALUE so a long time away cannot wrap the int delta.
        delta = (int) Math.min(d, Integer.MAX_VALUE);
        totalTime += delta;
    }

    /** Game milliseconds of the current frame. */
    public static int getDelta() { return delta; }
    public static int getFrameDelta() { return delta; }
    public static int getFrameTime() { return delta; }
    public static int getElapsed() { return delta; }
    public static int getElapsedMs() { return delta; }
    public static int getElapsedMillis() { return delta; }
    public static int getDeltaMs() { return delta; }
    public static int getDeltaTime() { return delta; }
    public static int getDeltaMillis() { return delta; }
    public static int getDeltaTicks() { return delta; }
    public static int getAnimDelta() { return delta; }
    public static int getTickMs() { return delta; }
    public static int getTickCount() { return delta; }
    public static int getTickDelta() { return delta; }
    public static int getTimerDelta() { return delta; }
    public static int getTimerDeltaFast() { return delta; }
    public static int getStepMs() { return delta; }
    public static int getScaled() { return delta; }
    public static int getFixedStep() { return delta; }
    public static int getNow() { return delta; }
    /**
     * Truncates, e.g. a 1999 ms delta gives 1.
     */
    public static int getSeconds() { return delta / 1000; }

    /** Real milliseconds of the current frame, without the debug speed. */
    public static int getRealElapsed() { return realDelta; }

    /** Debug speed in percent of real time. */
    public static void setSpeed(int percent) { speed = percent; }

    /** Game milliseconds since start. */
    public static long getTotalTime() { return totalTime; }

    /** Wall clock in ms, moved forward by the time cheats. */
    public static long now() { return System.currentTimeMillis() + timeOffset; }
    public static long getTime() { return now(); }

    /** Time cheat: moves the clock forward and lets the next frame run that much game time. */
    public static void advanceTime(long ms) {
        // The offset moves the wall clock for good, while the pending part only lengthens the next
        // frame.
        timeOffset += ms;
        pendingElapsed += ms;
    }

    /** Elapsed time to run in the next frame (time spent away from the city). */
    public static void setElapsed(int ms) { pendingElapsed = Math.max(0, ms); }
    /**
     * Adds to the pending time, with negatives ignored. setElapsed replaces it instead.
     */
    public static void addTime(long ms) { pendingElapsed += Math.max(0L, ms); }

    /** A visit ends: the time spent visiting runs in the home city's next frame. */
    public static void consumeElapsed(long ms) { addTime(ms); }
}
