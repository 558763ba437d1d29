package com.solsatra.android.GAND.GloftDMKP;

import com.solsatra.android2d.events.EventHandler;

/**
 * Forwards key codes to the launcher's handler, which is looked up lazily and cached.
 */
public final class EventForwarder {
    private static EventHandler handler = null;

    public static void forwardKeyDown(int keyCode) {
        // A null result leaves the cache empty, so the lookup is retried on the next event.
        if (handler == null) handler = GameLauncher.getEventHandler();
        if (handler != null) handler.handleEvent(keyCode);
    }

    public static void forwardKeyUp(int keyCode) {
        if (handler == null) handler = GameLauncher.getEventHandler();
        if (handler != null) handler.handleSecondaryEvent(keyCode);
    }
}
