/*
 * Steps through the records of a RecordStore in id order, forward or backward. A record counts as
 * present when RecordStore.exists reports true for the store name, an underscore and the id. Ids
 * from 1 to the store's lastId are probed. currentId marks the position, cursor counts steps for
 * the has-element checks, and numRecords caches its count until reset.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

class RecordEnumerationImpl implements RecordEnumeration {
    RecordStore recordStore;
    /**
     * Negative means the count has not been computed yet; it is computed again after reset or
     * rebuild.
     */
    int cachedCount = -1;
    int cursor; // number of records stepped over so far
    int currentId = 0; // id of the current record

    public RecordEnumerationImpl(RecordStore recordStore, RecordFilter filter, RecordComparator comparator,
            boolean keepUpdated) {
        // A non-null filter or comparator is only logged, and every present record is still
        // visited in id order.
        if (filter != null || comparator != null) {
            Logger.d("RecordEnumeration: ", "RecordFilter and RecordComparator are not implemented in android wrapper!");
        }
        this.recordStore = recordStore;
        reset();
    }

    private boolean recordExists(int id){
        return RecordStore.exists(this.recordStore.name+"_"+id);
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean hasNextElement() {
        // True while fewer steps were taken than records exist; with 3 records, three nextRecordId
        // calls bring cursor to 3 and this turns false.
        return cursor < numRecords();
    }

    @Override
    public boolean hasPreviousElement() {
        return cursor > 0;
    }

    @Override
    public boolean isKeepUpdated() {
        return false;
    }

    @Override
    public void keepUpdated(boolean updated) {
    }

    @Override
    public int numRecords() {
        if (cachedCount < 0) {
            cachedCount = 0;
            try {
                int count = this.recordStore.lastId;
                // Ids 1 to lastId are probed, so records after gaps are counted too.
                for (int i = 1; i <= count; i++) {
                    if (recordExists(i)){
                        cachedCount++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After a failure the count stays 0 until reset clears the cache.
                cachedCount = 0;
            }
        }
        return cachedCount;
    }

    @Override
    public byte[] nextRecord() throws InvalidRecordException {
        return this.recordStore.readRecord(this.nextRecordId());
    }

    @Override
    public int nextRecordId() throws InvalidRecordException {
        int id = currentId + 1;
        if (id <= this.recordStore.lastId && recordExists(id)){
            cursor++;
            currentId = id;
        } else {
            // Deleted ids are skipped: with lastId 5 and record 2 missing, moving on from
            // currentId 1 lands on 3.
            while (id <= this.recordStore.lastId && !recordExists(id)){
                id++;
            }
            // Running past lastId throws and leaves currentId and cursor unchanged.
            if (id > this.recordStore.lastId){
                throw new InvalidRecordException("id: "+id);
            }
            cursor++;
            currentId = id;
        }
        return id;
    }

    @Override
    public byte[] previousRecord() throws InvalidRecordException {
        return this.recordStore.readRecord(this.previousRecordId());
    }

    @Override
    public int previousRecordId() throws InvalidRecordException {
        int id = currentId - 1;
        if (id > 0 && recordExists(id)){
            cursor--;
            currentId = id;
        } else {
            // Gaps are skipped downward; falling below id 1 throws without moving the position.
            while (id > 0 && !recordExists(id)){
                id--;
            }
            if (id < 1){
                throw new InvalidRecordException("id: "+id);
            }
            cursor--;
            currentId = id;
        }
        return id;
    }

    @Override
    public void rebuild() {
        // The position and cached count are the only state, so rebuilding is the same as
        // resetting.
        this.reset();
    }

    @Override
    public void reset() {
        // The step count, position and cached count are cleared, so the next call starts over.
        this.cursor = 0;
        this.currentId = 0;
        this.cachedCount = -1;
    }
}
