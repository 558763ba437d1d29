package com.solsatra.android.GAND.data;

/** One buyable item of a shop catalog: its item type and its price, kept encoded (TimeUtil.encodeInt). */
public final class CatalogEntry {
    public final int category;
    public final int type;
    /**
     * Kept in encoded form: GameData.refresh() fills it with TimeUtil.encodeInt of the shop price,
     * not the plain amount.
     */
    public final int price;

    public CatalogEntry(int category, int type, int price) {
        this.category = category;
        this.type = type;
        this.price = price;
    }
}
