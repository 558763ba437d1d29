package com.solsatra.android.GAND.constants;

/**
 * Ids of the platform events the game subscribes to.
 */
public final class EventIds {
    /** The battery state changed (android.intent.action.BATTERY_CHANGED). */
    public static final int batteryChanged = 1;

    /**
     * Holds constants only; the private constructor keeps the class from being instantiated.
     */
    private EventIds() {
    }
}
