/*
 * Holds a key-value entry with three ints; toString gives key:value.
 */
package com.solsatra.gllib.records;

public final class Record
{
    public String key;
    public String value;
    public int score;
    public int order;
    public int weight;

    public final String toString()
    {
        return this.key + ":" + this.value;
    }
}
