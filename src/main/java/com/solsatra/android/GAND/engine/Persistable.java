package com.solsatra.android.GAND.engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A saved object. Implementers name their pair of methods in one of four ways (readFrom/writeTo,
 * load/save, read/write, readState/writeState); each name forwards to the next one, so the one an
 * implementer overrides ends the chain and every name reaches it.
 */
public interface Persistable {
    /**
     * readFrom must consume exactly what writeTo wrote, in the same order.
     */
    default void readFrom(DataInputStream dataInputStream) throws IOException {
        load(dataInputStream);
    }

    default void writeTo(DataOutputStream dataOutputStream) throws IOException {
        save(dataOutputStream);
    }

    default void load(DataInputStream dataInputStream) throws IOException {
        read(dataInputStream);
    }

    default void save(DataOutputStream dataOutputStream) throws IOException {
        write(dataOutputStream);
    }

    default void read(DataInputStream dataInputStream) throws IOException {
        readState(dataInputStream);
    }

    default void write(DataOutputStream dataOutputStream) throws IOException {
        writeState(dataOutputStream);
    }

    default void readState(DataInputStream dataInputStream) throws IOException {
        readFrom(dataInputStream);
    }

    default void writeState(DataOutputStream dataOutputStream) throws IOException {
        writeTo(dataOutputStream);
    }
}
