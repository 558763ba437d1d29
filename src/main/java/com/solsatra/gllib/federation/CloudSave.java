package com.solsatra.gllib.federation;

import java.util.Vector;

/**
 * One save stored in the cloud (its name, timestamp and description), and the outcomes of the cloud
 * save operations: getResponse() hands out the code of each finished operation once (1 upload,
 * 2 list, 4 customer care restore, 5 download; -1 when none is waiting) and getLastError() the error
 * of the last one handed out (0 on success).
 */
public final class CloudSave {
    public String name;
    public long timestamp;
    public String description;

    /**
     * Each entry is {response, error}, queued in the order finish was called.
     */
    private static final Vector<int[]> outcomes = new Vector<int[]>();
    private static int lastError = 0;

    public CloudSave(String name, long timestamp, String description) {
        this.name = name;
        this.timestamp = timestamp;
        this.description = description;
    }

    public static void finish(int response, int error) {
        outcomes.addElement(new int[] { response, error });
    }

    public static int getResponse() {
        // An empty queue leaves lastError as it was.
        if (outcomes.isEmpty()) return -1;
        // Removing the head hands each outcome out once, oldest first. lastError changes only
        // here, so it follows the last outcome handed out, not the last one finished.
        int[] o = outcomes.remove(0);
        lastError = o[1];
        return o[0];
    }

    public static int getLastError() {
        return lastError;
    }
}
