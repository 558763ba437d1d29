package com.solsatra.android.GAND.city;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sequences of SpawnEntry rows looked up by key.
 */
public final class SpawnTable {
    /**
     * Shared by all instances; setup replaces it with a map that holds its entries under key 6.
     */
    private static HashMap<Integer, ArrayList<SpawnEntry>> spawnTable;
    ArrayList<SpawnEntry> steps;
    SpawnEntry current;
    boolean looping;
    boolean finished;
    int stepIndex = 0;

    public final void startSequence(int level, boolean loop) {
        Integer key = Integer.valueOf(level);
        // An unknown key leaves the current sequence unchanged; a key mapped to an empty list
        // would throw on get(0).
        if (spawnTable.containsKey(key)) {
            steps = spawnTable.get(key);
            this.stepIndex = 0;
            this.current = steps.get(this.stepIndex);
            this.looping = loop;
        }
    }

    public final void setup() {
        ArrayList<SpawnEntry> entries = new ArrayList<>();
        entries.add(new SpawnEntry(this, 6, 84, 2900));
        entries.add(new SpawnEntry(this, 6, 85, 2900));
        spawnTable = new HashMap<>();
        spawnTable.put(Integer.valueOf(6), entries);
        steps = new ArrayList<>();
    }
}
