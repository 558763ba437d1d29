package com.solsatra.android.GAND.data;

import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.engine.TimeUtil;
import java.util.Vector;

/**
 * The game's data files and its shop catalogs. resources lists every pack the game opens (the pack
 * system only opens packs it was given at boot); the catalogs list the shop's items with their
 * current prices, rebuilt by refresh() after prices or unlocks change.
 */
public final class GameData {
    /** Pack names: math tables, fonts, balance, tileset, tile maps, city maps, JSON, GUI, sprite banks, texts, sound. */
    public static final String[] resources = {"/1", "/2", "/23", "/24", "/25", "/26", "/41", "/G", "/Q", "/S0", "/S1", "/S3", "/S4",
            "/S5", "/S6", "/S7", "/S8", "/S9", "/S15", "/T_EN", "/T_FR", "/T_DE", "/T_IT", "/T_SP", "/T_BR", "/T_PT", "/T_JP",
            "/T_KR", "/T_CN", "/T_RU", "/T_TR", "/T_AR", "/T_TH", "/T_ID", "/T_VI", "/T_ZT", "/T_HE", "/T_PL", "/T_NL", "/snd", "/sndn"};

    /**
     * Boot check that the packs the game opens are known to the pack system (GLLib registers every
     * asset at start); a missing pack is logged, and the game then runs without its content.
     */
    public static void register(String[] names) {
        // Only logs: a name PackManager does not know neither throws nor stops the remaining
        // checks.
        for (int i = 0; i < names.length; i++) {
            if (com.solsatra.gllib.stream.PackManager.indexOfPack(names[i]) < 0) {
                com.solsatra.android.GAND.engine.Log2.log("Pack not shipped: " + names[i]);
            }
        }
    }

    /** Shop categories: 0 attractions, 1 characters, 2 decorations. */
    private static final int CATEGORY_COUNT = 3;

    private static Catalog buildingCatalog;
    private static Catalog shopCatalog;

    private GameData() {}

    /** The attractions of the shop. */
    public static Catalog getBuildingCatalog() {
        // Built lazily on first use; refresh() replaces both catalogs together.
        if (buildingCatalog == null) refresh();
        return buildingCatalog;
    }

    /** Every item of the shop. */
    public static Catalog getShopCatalog() {
        if (shopCatalog == null) refresh();
        return shopCatalog;
    }

    /** Rebuilds both catalogs from the shop's current items and prices. */
    public static void refresh() {
        Catalog buildings = new Catalog();
        Catalog shop = new Catalog();
        for (int category = 0; category < CATEGORY_COUNT; category++) {
            int size;
            try {
                // A RuntimeException here means the shop is not loaded. The category is taken as
                // empty, so refresh() has to run again once the shop is loaded.
                size = ShopManager.getCategorySize(category);
            } catch (RuntimeException e) {
                size = 0; // shop not loaded yet
            }
            for (int i = 0; i < size; i++) {
                int type = ShopManager.getItemId(category, i);
                // A negative id ends this category: later indices are not read, even when size is
                // larger.
                if (type < 0) break;
                // For attractions, one entry object is shared by both catalogs.
                CatalogEntry entry = new CatalogEntry(category, type, TimeUtil.encodeInt(ShopManager.getPrice(category, i)));
                shop.entries.addElement(entry);
                if (category == 0) buildings.entries.addElement(entry);
            }
        }
        // Both catalogs are published only after every category is read, so an exception from
        // ShopManager above leaves the previous catalogs in place.
        buildingCatalog = buildings;
        shopCatalog = shop;
    }

    /** A list of catalog entries. */
    public static final class Catalog {
        final Vector entries = new Vector();

        /** The entry of the item type, or null. */
        public CatalogEntry findByType(int type) {
            // Linear scan where the first entry with the type wins. In the shop catalog, a type
            // present in two categories resolves to the lower category.
            for (int i = 0; i < entries.size(); i++) {
                CatalogEntry e = (CatalogEntry) entries.elementAt(i);
                if (e.type == type) return e;
            }
            return null;
        }
    }
}
