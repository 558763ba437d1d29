package com.solsatra.gllib.services;

import java.util.HashSet;

/**
 * The platform event ids the game has registered for (GameLauncher registers the battery event
 * together with its broadcast receiver).
 */
public final class StreamUtils {
    private static final HashSet<Integer> registered = new HashSet<Integer>();

    private StreamUtils() {
    }

    public static synchronized void register(int eventId) {
        // A set, so registering an id twice keeps one entry. Calls are synchronized because
        // HashSet is not thread-safe.
        registered.add(Integer.valueOf(eventId));
    }
}
