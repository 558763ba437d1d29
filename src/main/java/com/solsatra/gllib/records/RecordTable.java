/*
 * allocate must run before setRecord, getRecord or addKey. Before that, size returns 0 and hasKey
 * returns false. No shown method updates count.
 */
package com.solsatra.gllib.records;

import java.util.ArrayList;

/** Fixed-size list of records plus a list of known keys. */
public final class RecordTable
{
    public ArrayList<Record> records;
    public int count;
    private ArrayList<String> keys;

    public final int size()
    {
        return this.records == null ? 0 : this.records.size();
    }

    public final void setRecord(int rank, Record rec) { this.records.set(rank, rec); }
    public final void addKey(String key) { this.keys.add(key); }
    public final boolean hasKey(String key) { return this.keys != null && this.keys.indexOf(key) != -1; }

    public final void allocate(int len)
    {
        this.records = new ArrayList<Record>(len);
        int i = 0;
        while (i < len)
        {
            // Capacity alone creates no slots, so null placeholders let set(rank) work for ranks 0
            // to len-1.
            this.records.add(null);
            i++;
        }
        // Calling allocate again discards all previously added keys.
        this.keys = new ArrayList<String>();
    }

    public Record getRecord(int rank) { return this.records.get(rank); }

    /**
     * These getters dereference the record, so an unset null slot throws NullPointerException.
     */
    public final String getKey(int rank) { return getRecord(rank).key; }
    public final int getScore(int rank) { return getRecord(rank).score; }
    public final String getValue(int rank)
    {
        return getRecord(rank).value;
    }
}
