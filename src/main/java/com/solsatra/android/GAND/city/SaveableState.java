package com.solsatra.android.GAND.city;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * State that can be saved to and restored from streams.
 */
public interface SaveableState {
    /**
     * write and read must use the same field order to round-trip.
     */
    void write(DataOutputStream out) throws IOException;
    void read(DataInputStream in) throws IOException;
    void update();
    void onEnter();
    void clear();
    MapNode currentCell();
}
