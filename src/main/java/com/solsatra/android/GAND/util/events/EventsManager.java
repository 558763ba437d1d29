/*
 * Saves and restores the city's event state held in EventQueue: the raised mask, then a count
 * followed by one (immediate, type, id) entry per persistent pending event, while non-persistent
 * ones are dropped. load clears the queue first, so the saved events replace the current ones
 * rather than being added to them.
 */
package com.solsatra.android.GAND.util.events;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The "Events" save record: the raised event mask and the posted events that are kept. */
public final class EventsManager {
    private EventsManager() {}

    public static void save(DataOutputStream out) throws IOException {
        out.writeInt(EventQueue.raisedMask);
        int n = 0;
        // The count is written before the entries, so it is taken in a first pass using the same
        // persistent test as the writing loop below.
        for (int i = 0; i < EventQueue.pending.size(); i++) if (((GameEvent) EventQueue.pending.elementAt(i)).persistent) n++;
        out.writeInt(n);
        for (int i = 0; i < EventQueue.pending.size(); i++) {
            GameEvent e = (GameEvent) EventQueue.pending.elementAt(i);
            if (!e.persistent) continue;
            out.writeBoolean(e.immediate);
            out.writeInt(e.type);
            out.writeInt(e.id);
        }
    }

    public static void load(DataInputStream in, int version) throws IOException {
        reset();
        EventQueue.raisedMask = in.readInt();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            boolean immediate = in.readBoolean();
            int type = in.readInt();
            int id = in.readInt();
            // Each loaded event is marked persistent, as only persistent events were written, so
            // the next save keeps them.
            EventQueue.pending.addElement(new GameEvent(immediate, true, type, id));
        }
    }

    public static void reset() {
        EventQueue.raisedMask = 0;
        EventQueue.pending.removeAllElements();
    }
}
