/*
 * Holds one store offer: its shop slot, type, tier, display name, current and old price, price
 * text, currency, timing, image, category and discount data. The constructor stores the values as
 * given, except the expiry, which passes through TimeUtil.convertTime, and logs the price fields.
 * Static helpers compute a percentage difference between two amounts and strip decoration from a
 * product title. As an InventoryItem it serializes a subset of its fields to JSON, and toString
 * gives a one-line summary.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopItem implements InventoryItem
{
    public String category;
    public long expiryTime;
    public String extraPrice;
    public String type;
    public float price;
    public float oldPrice;
    public int priceDiscount;
    String extraInfo;
    public String imageName;
    public int indexInShop;
    private String name;
    public String priceText;
    public int tier;
    public String currencyCode;
    int packageId;
    public long updateTime;
    
    
    
    public ShopItem(final int indexInShop, final String type, final int tier, final String name, final float price, final float oldPrice, final String priceText, final String currencyCode, final long n, final long updateTime, final String imageName, final String category, final String extraPrice, final int priceDiscount, final int packageId, final String extraInfo) {
        this.indexInShop = indexInShop;
        this.tier = tier;
        this.type = type;
        this.name = name;
        this.price = price;
        this.oldPrice = oldPrice;
        this.priceText = priceText;
        this.currencyCode = currencyCode;
        this.expiryTime = TimeUtil.convertTime(n);
        this.updateTime = updateTime;
        this.imageName = imageName;
        this.category = category;
        this.extraPrice = extraPrice;
        this.priceDiscount = priceDiscount;
        this.packageId = packageId;
        this.extraInfo = extraInfo;
        Log2.debug("iap name " + name);
        Log2.debug("iap tier " + tier);
        Log2.debug("iap price " + priceText);
        Log2.debug("iap old price " + oldPrice);
        Log2.debug("iap extraprice " + extraPrice);
        Log2.debug("iap price discount " + priceDiscount);
    }
    
    // percentage by which n exceeds n2, computed in 8-bit fixed point and rounded
    public static int computeDiscountPercent(final long n, final long n2) {
        int n3;
        // A non-positive value on either side yields 0, which also keeps n2 from being a divisor
        // of zero.
        if (n2 <= 0L || n <= 0L) {
            n3 = 0;
        } else {
            // The ratio minus one in 1/256 units, times 100, shifted by 7, gives twice the
            // percentage: n=150, n2=100 gives 38400/100=384, minus 256 is 128, times 100 is 12800,
            // shifted is 100.
            final long n4 = ((n << 8) / n2 - 256L) * 100L >>> 7;
            int n5;
            // Halving that doubled value rounds odd ones up, so 100 becomes 50 and 101 would
            // become 51.
            if ((n4 & 0x1L) > 0L) {
                n5 = (int)((n4 >> 1) + 1L);
            }
            else {
                n5 = (int)(n4 >> 1);
            }
            n3 = n5;
        }
        return n3;
    }
    
    public static String extractBaseName(final String s) {
        // Null yields an empty string rather than an exception.
        if (s == null) {
            return "";
        }
        // Each marker is tried in order and counts only after index 0; the first match cuts the
        // title there and trims it, so "Gems (x100)" gives "Gems".
        int index = s.indexOf('+');
        if (index > 0) {
            return s.substring(0, index).trim();
        }
        index = s.indexOf('(');
        if (index > 0) {
            return s.substring(0, index).trim();
        }
        // Two fixed non-ASCII phrases are cut the same way.
        index = s.indexOf(
                		"\u0634\u0627\u0645\u0644 \u0627\u0644\u0636\u0631\u0627\u0626\u0628"
                		);
        if (index > 0) {
            return s.substring(0, index).trim();
        }
        index = s.indexOf("\u0441 \u041d\u0414\u0421 \u0431\u0435\u0437 \u041f\u0424");
        if (index > 0) {
            return s.substring(0, index).trim();
        }
        // Titles starting with "bs" in any case keep only their first two space-separated words:
        // "BS Pack Gold" gives "BS Pack".
        if (s.toLowerCase().startsWith("bs")) {
            index = s.indexOf(' ');
            if (index > 0) {
                final int index2 = s.indexOf(' ', index + 1);
                if (index2 > 0) {
                    return s.substring(0, index2).trim();
                }
            }
        }
        // With no marker found, the whole title is returned trimmed.
        return s.trim();
    }
    
    @Override
    public final JSONObject toJsonObject() {
        final JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the object comes back with whatever fields were put
        // before the failure.
        try {
            jsonObject.put("progression_item_type", PlayerProgress.iapItemType);
            jsonObject.put("timestamp", Log2.getTimestamp());
            jsonObject.put("indexInShop", this.indexInShop);
            jsonObject.put("type", this.type);
            jsonObject.put("name", this.price);
            jsonObject.put("packageID", packageId);
            jsonObject.put("price", this.price);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }
    
    @Override
    public final String toString() {
        return this.name + " | price: " + this.price + " | type: " + this.type + " | indexInShop: " + this.indexInShop;
    }
}
