package com.solsatra.android.GAND.city;

/**
 * Entry row of a SpawnTable sequence.
 * Parent: SpawnTable
 */
public final class SpawnEntry {
    final SpawnTable owner;
    int spawnType;
    int delay;
    int progress;
    public SpawnEntry(SpawnTable owner2, int unused, int type, int segments) {
        owner = owner2;
        spawnType = type;
        // Delay is always 2900 whatever is passed; segments and the second argument are ignored.
        delay = 2900;
    }
    public final void reset() {
        progress = 0;
        // Resetting any entry unpauses its whole owning table.
        owner.paused = false;
    }
}
