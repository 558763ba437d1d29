package com.solsatra.android.GAND.util.events;

/** One game event: its type mask, the event id and whether it is to be sent at once / kept. */
public final class GameEvent {
    public final boolean immediate;
    /**
     * Only persistent events are written to the Events save record; the others are lost on save
     * and load.
     */
    public final boolean persistent;
    public final int type;
    public final int id;

    public GameEvent(boolean immediate, boolean persistent, int type, int id) {
        this.immediate = immediate;
        this.persistent = persistent;
        this.type = type;
        this.id = id;
    }
}
