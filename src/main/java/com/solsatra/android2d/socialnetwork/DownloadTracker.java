package com.solsatra.android2d.socialnetwork;

import java.util.Hashtable;

/**
 * Remembers failed picture downloads: the first failure of a key asks for an immediate retry, a
 * later one does not; a completed download clears the key.
 */
final class DownloadTracker {
    private final Hashtable<String, Integer> failures = new Hashtable<String, Integer>();

    final synchronized void markCompleted(String key) {
        failures.remove(key);
    }

    /** Records a failure of the key; true when it is the first, so the download is retried at once. */
    final synchronized boolean hasFailed(String key) {
        Integer count = failures.get(key);
        // The count has no cap; only markCompleted removes the key.
        int n = count == null ? 1 : count.intValue() + 1;
        failures.put(key, Integer.valueOf(n));
        return n == 1;
    }
}
