package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

/**
 * Orders the records an enumeration visits: compare answers EQUIVALENT, FOLLOWS or PRECEDES.
 */
public interface RecordComparator {

    int EQUIVALENT = 0;
    int FOLLOWS = 1;
    int PRECEDES = -1;

    int compare(byte[] rec1, byte[] rec2);
}
