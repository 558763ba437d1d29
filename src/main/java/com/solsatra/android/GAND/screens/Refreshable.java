package com.solsatra.android.GAND.screens;

/**
 * Implemented by views that can refresh their content.
 */
public interface Refreshable {
	/**
	 * Refreshes the content.
	 */
	public void refresh();
}
