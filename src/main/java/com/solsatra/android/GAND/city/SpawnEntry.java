package com.solsatra.android.GAND.city;

/**
 * Entry row of a SpawnTable sequence.
 * Parent: SpawnTable
 */
public final class SpawnEntry {
    final SpawnTable status;
    int soundId;
    int delay;
    int elapsed;
    public SpawnEntry(SpawnTable owner2, int unused, int type, int segments) {
        status = owner2;
        soundId = type;
        // Delay is always 2900 whatever is passed; segments and the second argument are ignored.
        delay = 2900;
    }
    public final void reset() {
        elapsed = 0;
        // Resetting any entry clears the finished flag of its whole owning table.
        status.finished = false;
    }
    public final void start() { reset(); }
}
