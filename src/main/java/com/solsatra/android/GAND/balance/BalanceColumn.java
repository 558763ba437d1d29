/*
 * Maps one key of an online JSON group to a cell of a GameBalance table; lookupColumn -1 means the
 * JSON id is the row, while the four-argument constructor sets 0, so the row is found by matching
 * the id in column 0.
 */
package com.solsatra.android.GAND.balance;

final class BalanceColumn
{
    public String key;
    public int table;
    public int column;
    public int lookupColumn;
    
    public BalanceColumn(final String key, final int table, final int column) {
        this.key = key;
        this.table = table;
        this.column = column;
        this.lookupColumn = -1;
    }
    
    public BalanceColumn(final String key, final int table, final int column, final int lookupFlag) {
        this.key = key;
        this.table = table;
        this.column = column;
        this.lookupColumn = 0;
    }
}
