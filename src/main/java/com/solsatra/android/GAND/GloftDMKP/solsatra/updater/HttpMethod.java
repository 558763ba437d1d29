/*
 * Names the request methods the updater uses; DownloadTask tells POST apart from everything else.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

/**
 * The Enum HttpMethod.
 */
public enum HttpMethod {
	
	/** The get. */
	GET, /** The post. */
	POST;

	/**
	 * Value of the http method
	 *
	 * @param name the name
	 * @return the http method
	 */
	public static HttpMethod fromName(String name) {
		// valueOf is case-sensitive, so "post" throws IllegalArgumentException.
		return Enum.valueOf(HttpMethod.class, name);
	}

	/**
	 * Copy values
	 *
	 * @return the http method[]
	 */
	public static HttpMethod[] copyValues() {
		return values().clone();
	}
}
