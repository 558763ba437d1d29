// Stand-in for the game's billing library (store catalogue feed and in-app purchases). It lists a
// small catalogue of its own (its cash packs are the shop's six cash offers, in order) and answers
// every purchase UNPAID: the purchase ends as not bought (request state 3, failed, with result code
// RESULT_NOT_PAID).
// States (as the game reads them): 0 none, 1 waiting, 2 request done, 3 failed, 6 ready, 7 item
// purchased, 9 waiting for feed, 10 feed ready, 11 feed unavailable.
package com.solsatra.iap;

public final class Billing {
    public static final int RESULT_NOT_PAID = -1;

    /** {currency, name, price, old price, amount, bonus, product id} */
    private static final String[][] CATALOGUE = {
        { "Cash", "Pile of cash", "1.99", "1.99", "20", "0", "cash_1" },
        { "Cash", "Bag of cash", "4.99", "4.99", "55", "5", "cash_2" },
        { "Cash", "Sack of cash", "9.99", "9.99", "120", "20", "cash_3" },
        { "Cash", "Case of cash", "19.99", "19.99", "250", "50", "cash_4" },
        { "Cash", "Chest of cash", "49.99", "49.99", "650", "150", "cash_5" },
        { "Cash", "Vault of cash", "99.99", "99.99", "1400", "400", "cash_6" },
        { "Coin", "Bag of coins", "0.99", "0.99", "1000", "0", "coin_small" },
        { "Coin", "Chest of coins", "4.99", "4.99", "6000", "500", "coin_large" },
    };

    private static int state = 0;
    private static int nextState = -1;
    private static int resultCode = 0;
    private static int lastRequest = 0;
    private static int purchasedIndex = -1;
    private static String purchasedType;

    private Billing() {
    }

    private static String[] item(int index, String currency) {
        int n = 0;
        for (String[] i : CATALOGUE) {
            if (i[0].equals(currency)) {
                if (n == index) return i;
                n++;
            }
        }
        return null;
    }

    // ----- requests and state -----

    public static boolean isIapSupported() { return true; }

    public static void requestFeed() {
        lastRequest = 9;
        state = 9;
        nextState = 10;
    }

    public static void retryRequest() {
        if (lastRequest == 9) requestFeed();
    }

    public static void resetRequest() {
        state = 6;
        nextState = -1;
        resultCode = 0;
    }

    /** A new request drops the code of an earlier one; a purchase under way keeps the answer buyItem gave. */
    public static void beginRequest() {
        if (state != 1) resultCode = 0;
    }

    /** Pending purchases: none are ever waiting. */
    public static void requestPending() {
    }

    /** A bought purchase not yet handed over: only a test's paid purchase, until its state is read. */
    public static boolean hasPendingPurchase() {
        return state == 7 || nextState == 7;
    }

    public static void resetFeed() {
        state = 0;
        nextState = -1;
    }

    public static void resetState() {
        state = 0;
        nextState = -1;
        resultCode = 0;
    }

    public static void releaseResources() {
    }

    public static void handleFeedUnavailable() {
        state = 11;
    }

    /** A request moves on one step each time the state is read (the next frame); once a purchase's end has been read the store is ready again. */
    public static int getState() {
        int s = state;
        if (nextState >= 0) {
            state = nextState;
            nextState = -1;
        } else if (s == 2 || s == 3 || s == 7) {
            state = 6;
        }
        return s;
    }

    public static int getResultCode() { return resultCode; }

    public static int getErrorCode() { return resultCode; }

    public static String getErrorMessage() { return resultCode == RESULT_NOT_PAID ? "Purchase not paid" : ""; }

    public static void buyItem(int indexInShop, String type) {
        purchasedIndex = indexInShop;
        purchasedType = type;
        lastRequest = 1;
        state = 1;
        if (item(indexInShop, type) == null) {
            resultCode = -2;
            nextState = 3;
        } else {
            resultCode = RESULT_NOT_PAID;
            nextState = 3;
        }
    }

    /** A purchase code (PIN or redeem code) ends unpaid. */
    public static boolean validateCode(String code) {
        resultCode = RESULT_NOT_PAID;
        return false;
    }

    // ----- settings -----

    public static void setAccount(String a) { }

    public static void setLanguage(String l) { }

    public static void setProductCode(String c) { }

    public static void setUserAge(int age) { }

    private static final String[] LANGUAGES = { "EN", "FR", "DE", "IT", "SP", "JP", "KR", "CN", "BR", "RU", "TR", "AR", "TH", "ID", "VI", "ZT" };

    public static String getLanguageCode(int index) {
        return index >= 0 && index < LANGUAGES.length ? LANGUAGES[index] : "EN";
    }

    public static int getBillingMethod() { return 1; }

    public static int getSpecialFlow() { return 0; }

    public static String getStoreId() { return "local_store"; }

    public static Object getStoreItem() { return purchasedType; }

    public static long getPromoTimeLeft() { return 0L; }

    public static int getLegalTermsIndex(String category, int languageIndex) { return 0; }

    // ----- catalogue -----

    public static int getItemCount(String currency) {
        int n = 0;
        for (String[] i : CATALOGUE) if (i[0].equals(currency)) n++;
        return n;
    }

    public static int getItemId(int index, String currency) { return index + 1; }

    public static String getItemName(int index, String currency) { return item(index, currency)[1]; }

    public static float getItemPrice(int index, String currency) { return Float.parseFloat(item(index, currency)[2]); }

    public static float getItemOldPrice(int index, String currency) { return Float.parseFloat(item(index, currency)[3]); }

    public static String getPriceText(int index, String currency) { return "$" + item(index, currency)[2]; }

    public static String getItemOldPriceText(int index, String currency) { return "$" + item(index, currency)[3]; }

    public static int getItemAmount(int index, String currency) { return Integer.parseInt(item(index, currency)[4]); }

    public static int getItemBonus(int index, String currency) { return Integer.parseInt(item(index, currency)[5]); }

    public static String getItemProductId(int index, String currency) { return item(index, currency)[6]; }

    public static long getItemPromoEnd(int index, String currency) { return 0L; }

    public static int getItemFlag(int index, String currency) { return 0; }

    public static int getItemValue(int index, String currency) { return 1; }

    /** field 0 is the item's currency name. */
    public static String getItemString(int index, String currency, int field) {
        String[] i = item(index, currency);
        return i == null ? "" : i[field];
    }

    public static String getBillingType(int index, String currency) { return "store"; }

    public static String getLegalTerms(int index, String currency) { return ""; }

    // ----- the last purchase -----

    public static int getPurchasedIndex() { return purchasedIndex; }

    public static String getPurchasedType() { return purchasedType; }

    public static int getPurchasedId() { return purchasedIndex + 1; }

    public static int getPurchasedAmount() {
        String[] i = item(purchasedIndex, purchasedType);
        return i == null ? 0 : Integer.parseInt(i[4]);
    }

    public static String getPurchasedProductId() {
        String[] i = item(purchasedIndex, purchasedType);
        return i == null ? "" : i[6];
    }
}
