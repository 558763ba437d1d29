package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

/**
 * Chooses the records an enumeration visits.
 */
public interface RecordFilter {
}
