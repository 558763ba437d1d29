package com.solsatra.android.GAND.balance;

/**
 * The currency exchange offers of the shop: six offers per currency type. Type 1 trades gems for
 * coins (the magic resource) in game; type 2 sells gems (cash) through the store. For an offer,
 * cost A is the price (gems for type 1, store price in cents for type 2), cost B the amount
 * received, cost C the amount before the bonus and cost D the bonus in percent.
 */
public final class CurrencyRules {
    public static final int TYPE_COINS = 1;
    public static final int TYPE_CASH = 2;
    public static final int OFFER_COUNT = 6;
    /**
     * Resource ids passed to Inventory: coins are the magic resource.
     */
    private static final int RESOURCE_MAGIC = 1;
    private static final int RESOURCE_GEMS = 2;

    /** [type - 1][offer] = {costA, costB, costC, costD}. */
    private static final int[][][] OFFERS = {
        {{10, 1000, 1000, 0}, {25, 2750, 2500, 10}, {50, 6000, 5000, 20}, {100, 12500, 10000, 25},
         {250, 32500, 25000, 30}, {500, 70000, 50000, 40}},
        {{199, 20, 20, 0}, {499, 55, 50, 10}, {999, 120, 100, 20}, {1999, 250, 200, 25},
         {4999, 650, 500, 30}, {9999, 1400, 1000, 40}}};
    /**
     * Indices into an offer row. Offer 5 carries the largest bonus (40%).
     */
    private static final int PRIMARY_OFFER = 5;
    private static final int SECONDARY_OFFER = 3;

    private static boolean cashPromo;
    private static boolean coinsPromo;
    private static boolean packPromo;
    private static boolean currencyPromo;
    private static boolean initialized;

    private CurrencyRules() {}

    /** Loading step LOAD_SHOP: no promotion runs at start. */
    public static void initialize() {
        initialized = true;
        refreshPromos();
    }

    private static int[] offer(int offer, int type) {
        // Any type other than TYPE_CASH reads the coin row, including 0 or unknown types.
        int t = type == TYPE_CASH ? 1 : 0;
        // Out-of-range offers are clamped, e.g. -1 reads offer 0 and 9 reads offer 5.
        if (offer < 0) offer = 0;
        if (offer >= OFFER_COUNT) offer = OFFER_COUNT - 1;
        return OFFERS[t][offer];
    }

    public static int getCostA(int offer, int type) { return offer(offer, type)[0]; }
    /**
     * Cost B is cost C plus the bonus percent of cost D, e.g. coins 2500 + 10% = 2750, gems 500 +
     * 30% = 650.
     */
    public static int getCostB(int offer, int type) { return offer(offer, type)[1]; }
    public static int getCostC(int offer, int type) { return offer(offer, type)[2]; }
    public static int getCostD(int offer, int type) { return offer(offer, type)[3]; }
    public static int getPrice(int offer, int type) { return getCostA(offer, type); }
    public static int getAmount(int offer, int type) { return getCostB(offer, type); }

    /** The best-value offer and the most popular one get their own card. */
    public static boolean isPrimary(int offer, int type) { return offer == PRIMARY_OFFER; }
    /**
     * The type is ignored: the same index is primary or secondary in both rows.
     */
    public static boolean isSecondary(int offer, int type) { return offer == SECONDARY_OFFER; }

    /** Store product of a cash offer: its index among the store's cash packs, which list the offers in order. */
    public static int getPurchaseId(int offer, int type) { return offer; }

    /** A coin offer can be paid from the gems held; cash offers go through the store. */
    public static boolean canExchange(int offer, int type) {
        // Always false for cash offers and for an offer costing more gems than are held.
        return type == TYPE_COINS && Inventory.getResourceAmount(RESOURCE_GEMS) >= getCostA(offer, type);
    }

    /** Pays a coin offer with gems and adds its coins. */
    public static void applyExchange(int offer, int type) {
        if (!canExchange(offer, type)) return;
        // The check is repeated by applyExchange, so gems are never deducted below the price held.
        // Gems are taken before coins are added.
        Inventory.addResource(RESOURCE_GEMS, -getCostA(offer, type));
        Inventory.addResource(RESOURCE_MAGIC, getCostB(offer, type));
    }

    /**
     * False until initialize() has run.
     */
    public static boolean canBuyGems() { return initialized; }
    public static boolean canBuyCoins() { return initialized; }
    public static boolean isCashEnabled() { return canBuyGems(); }
    public static boolean isCoinEnabled() { return canBuyCoins(); }

    public static boolean isCashPromoActive() { return cashPromo; }
    public static boolean isCoinsPromoActive() { return coinsPromo; }
    public static boolean hasPackPromo() { return packPromo; }
    public static boolean hasCurrencyPromo() { return currencyPromo; }

    /** Promotions come from the server's promo data; offline none is active. */
    public static void refreshPromos() {
        cashPromo = false;
        coinsPromo = false;
        packPromo = false;
        // currencyPromo is the OR of the cash and coin promos; packPromo does not count.
        currencyPromo = cashPromo || coinsPromo;
    }

    public static void refresh() { refreshPromos(); }

    /** A coin or cash promotion was shown and ends. */
    public static void resetCurrencyA() {
        coinsPromo = false;
        // Keeps currencyPromo equal to whichever promo is still running.
        currencyPromo = cashPromo;
    }

    public static void resetCurrencyB() {
        cashPromo = false;
        currencyPromo = coinsPromo;
    }
}
