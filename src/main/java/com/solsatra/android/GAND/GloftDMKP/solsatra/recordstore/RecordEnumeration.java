/*
 * Contract for stepping through a record store forwards or backwards, by record data or by id;
 * only the four stepping methods declare InvalidRecordException.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

/**
 * Walks the records of a RecordStore forwards or backwards.
 */
public interface RecordEnumeration {

    void destroy();

    boolean hasNextElement();

    boolean hasPreviousElement();

    boolean isKeepUpdated();

    void keepUpdated(boolean updated);

    int numRecords();

    byte[] nextRecord() throws InvalidRecordException;

    int nextRecordId() throws InvalidRecordException;

    byte[] previousRecord() throws InvalidRecordException;

    int previousRecordId() throws InvalidRecordException;

    void rebuild();

    void reset();
}
