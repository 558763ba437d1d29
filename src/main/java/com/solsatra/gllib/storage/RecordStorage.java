/*
 * Keeps at most one pending write and one loaded read as static state shared by all callers and
 * guarded by the class lock. openForWrite starts an empty buffer, write appends to it, and
 * closeWrite stores the buffer as record 1 of a record store named after the file, creating the
 * store if needed. openForRead copies record 1 into memory and closes the store at once, so read
 * and closeRead only touch that copy.
 */
package com.solsatra.gllib.storage;

import javax.microedition.rms.RecordStore;

/**
 * Save backend RmsManager writes through: one record store per save file, the whole file in
 * record 1. A write is buffered between openForWrite and closeWrite; a read loads the record at
 * openForRead. Every call returns 0 on success and a non-zero error code otherwise.
 */
public final class RecordStorage {
    public static final int OK = 0;
    public static final int ERR_NOT_OPEN = 1;
    public static final int ERR_NOT_FOUND = 2;
    public static final int ERR_IO = 3;

    private static String writeName;
    private static byte[] writeData;
    private static String readName;
    private static byte[] readData;
    /**
     * ERR_NOT_OPEN until an openForRead succeeds; reset by each openForRead and set again when
     * read is called with nothing open, but closeRead leaves it unchanged.
     */
    private static int readStatus = ERR_NOT_OPEN;

    private RecordStorage() {}

    public static synchronized int openForWrite(String name) {
        if (name == null) return ERR_NOT_OPEN;
        writeName = name;
        // Opening again discards bytes buffered under an earlier name without storing them.
        writeData = new byte[0];
        return OK;
    }

    public static synchronized int write(byte[] data, int length) {
        if (writeName == null) return ERR_NOT_OPEN;
        // Each call copies the whole buffer plus the new bytes; length must not exceed
        // data.length, or arraycopy throws.
        byte[] d = new byte[writeData.length + length];
        System.arraycopy(writeData, 0, d, 0, writeData.length);
        System.arraycopy(data, 0, d, writeData.length, length);
        writeData = d;
        return OK;
    }

    /** Stores the buffered file; the application name and the flag are not needed here. */
    public static synchronized int closeWrite(String appName, boolean flag) {
        if (writeName == null) return ERR_NOT_OPEN;
        String name = writeName;
        byte[] data = writeData;
        // Cleared before storing, so a failed store still ends the write and later writes return
        // ERR_NOT_OPEN until openForWrite is called again.
        writeName = null;
        writeData = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            // A store that already holds records has record 1 overwritten in place; an empty store
            // gets the data added as a new record.
            if (rs.getNumRecords() > 0) rs.setRecord(1, data, 0, data.length);
            else rs.addRecord(data, 0, data.length);
            return OK;
        } catch (Exception e) {
            return ERR_IO;
        } finally {
            close(rs);
        }
    }

    public static synchronized int openForRead(String name) {
        readName = null;
        readData = null;
        readStatus = ERR_NOT_OPEN;
        RecordStore rs = null;
        try {
            // With create false a missing store throws, which the catch reports as ERR_NOT_FOUND.
            rs = RecordStore.openRecordStore(name, false);
            if (rs.getNumRecords() < 1) return ERR_NOT_FOUND;
            readData = rs.getRecord(1);
            // getRecord returns null for a record with no data, so an empty save reads as an empty
            // array rather than null.
            if (readData == null) readData = new byte[0];
            readName = name;
            readStatus = OK;
            return OK;
        } catch (Exception e) {
            return ERR_NOT_FOUND;
        } finally {
            close(rs);
        }
    }

    public static synchronized byte[] read() {
        if (readName == null) {
            readStatus = ERR_NOT_OPEN;
            return null;
        }
        // The same array is returned on each call until closeRead, not a copy.
        return readData;
    }

    public static synchronized int getReadStatus() { return readStatus; }

    public static synchronized int closeRead() {
        if (readName == null) return ERR_NOT_OPEN;
        readName = null;
        readData = null;
        return OK;
    }

    private static void close(RecordStore rs) {
        if (rs == null) return;
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
            // already closed
        }
    }
}
