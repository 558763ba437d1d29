package com.solsatra.android.GAND.util.events;

import java.util.Vector;

/**
 * Game events raised by the city state (8 city entered, 16 first show, 32 online, 64 federation
 * ready, 128 first frame) and posted events waiting to be handled. EventsManager saves them.
 */
public final class EventQueue {
    static int raisedMask;
    static final Vector pending = new Vector();

    private EventQueue() {}

    /**
     * Bits only accumulate here; EventsManager.reset clears them.
     */
    public static void raise(int mask) { raisedMask |= mask; }

    public static void post(GameEvent event) {
        // A null event is dropped.
        if (event != null) pending.addElement(event);
    }
}
