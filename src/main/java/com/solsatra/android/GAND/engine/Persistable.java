package com.solsatra.android.GAND.engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
    /**
     * readFrom must consume exactly what writeTo wrote, in the same order.
     */
    void readFrom(DataInputStream dataInputStream) throws IOException;

    void writeTo(DataOutputStream dataOutputStream) throws IOException;
}
