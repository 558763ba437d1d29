package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

/**
 * Orders the records an enumeration visits: compare answers EQUIVALENT, FOLLOWS or PRECEDES.
 */
public interface RecordComparator {
}
