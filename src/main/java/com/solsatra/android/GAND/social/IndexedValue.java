/*
 * Mutable pair of an integer position and an arbitrary object value.
 */
package com.solsatra.android.GAND.social;

public final class IndexedValue
{
    public int index;
    public Object value;
    
    
    
    public IndexedValue(final int index, final Object value) {
        this.index = index;
        this.value = value;
    }
}
