package com.solsatra.android.GAND.util.debug;

/**
 * Frame profiler for debug builds: counts frames (tick) and measures the time spent between
 * begin/end and beginSection/endSection. The hooks mark points of the frame and only count.
 */
public final class Profiler {
    private static long frameCount;
    private static long beginTime;
    private static long sectionTime;
    public static long lastMeasured;
    public static long lastSection;
    public static final int[] hookCounts = new int[6];

    private Profiler() {}

    public static void init() {
        frameCount = 0L;
        // Only counters are reset; lastMeasured and lastSection keep their previous values.
        for (int i = 0; i < hookCounts.length; i++) hookCounts[i] = 0;
    }

    public static void tick() { frameCount++; }

    public static void begin() { beginTime = System.nanoTime(); }

    public static void end() {
        // Result is in microseconds, e.g. 2,500,000 ns elapsed gives 2500.
        lastMeasured = (System.nanoTime() - beginTime) / 1000L;
    }

    /**
     * Uses its own start time, so a section can sit inside a begin/end measurement.
     */
    public static void beginSection() { sectionTime = System.nanoTime(); }
    public static void endSection() { lastSection = (System.nanoTime() - sectionTime) / 1000L; }

    public static void hookOne() { hookCounts[0]++; }
    public static void hookTwo() { hookCounts[1]++; }
    public static void hookThree() { hookCounts[2]++; }
    public static void hookSix() { hookCounts[5]++; }
}
