/*
 * Shop entry with package-visible pack, URL, currency and connection fields, private descriptive
 * fields exposed by getters, and static helpers that turn price comparisons into whole
 * percentages.
 */
package com.solsatra.gllib.stream;

public class ShopItem {
	String packId;
	String listenUrl;
	String cmdUrl;
	HttpConnection details;
	private HttpConnection extras;
	String currency;
	ResponseCallback listener;
	private int indexInShop;
	private String type;
	private float price;
	private String name;

	/**
	 * Percentage by which price2 exceeds price1 scaled by units3 / price3. Positive results round
	 * half up; negative ones truncate toward zero. For example, (1, 10, 2, 25) compares 25 with 20
	 * and returns 25.
	 */
	public static int computeDiscount(float price3, long units3, float price1, float price2) {
		float pivot = price2 / (price1 / price3 * units3) * 100.0f;
		float res = pivot - 100.0f;
		long cast = (long) res;
		float diff = res - (float) cast;
		return (int) (diff >= 0.5f ? res + 1.0f : res);
	}

	/**
	 * Fixed-point percentage by which nominator exceeds denominator, rounded half up. For example,
	 * 150 and 100 give (38400 / 100 − 256) · 100 >>> 7 = 100, then 50. Zero or negative input
	 * gives 0.
	 */
	public static int computeRatio(long nominator, long denominator) {
		if (denominator <= 0L || nominator <= 0L) {
			return 0;
		}
		long result = (100L * ((nominator << 8) / denominator - 256L)) >>> 7;
		if ((result & 1l) > 0) {
			return (int) ((result >> 1) + 1);
		}
		return (int) (result >> 1);
	}

	/**
	 * 80 against 120 gives 33.83, truncated to 33.
	 */
	public static int percentOff(float price2, float price1) {
		return (int) (100.0f - price2 * 100.0f / price1 + 0.5f);
	}

	/**
	 * Returns the extras connection of the item, creating it on first use.
	 */
	public final HttpConnection getExtras() {
		if (this.extras == null) {
			this.extras = new HttpConnection();
		}
		return this.extras;
	}

	public int getIndexInShop() {
		return this.indexInShop;
	}

	public String getType() {
		return this.type;
	}

	public float getPrice() {
		return this.price;
	}

	/**
	 * Set callback to be invoked for the extras connection for this item.
	 *
	 * @param connectionListener the callback
	 */
	public final void setCallback(ConnectionListener connectionListener) {
		// Does nothing until getExtras has created the connection.
		if (this.extras != null)
			this.extras.listener = connectionListener;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return getName() + " | price: " + getPrice() + " | type: " + getType() + " | indexInShop: " + getIndexInShop();
	}
}
