package com.solsatra.android2d.events;

/**
 * Receiver of the integer events the launcher forwards (the volume keys: press, release).
 */
public interface EventHandler {
    void handleEvent(int event);

    void handleSecondaryEvent(int event);
}
