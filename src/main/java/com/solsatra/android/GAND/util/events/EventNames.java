package com.solsatra.android.GAND.util.events;

import java.util.Hashtable;

/** Ids of named events; a name gets the next free id the first time it is looked up. */
public final class EventNames {
    private static final Hashtable ids = new Hashtable();

    private EventNames() {}

    public static synchronized int lookup(String name) {
        Integer id = (Integer) ids.get(name);
        if (id == null) {
            // Ids start at 1 and follow the order of first lookup. The same name can get another
            // id in another run if names are looked up in another order.
            id = Integer.valueOf(ids.size() + 1);
            ids.put(name, id);
        }
        return id.intValue();
    }
}
