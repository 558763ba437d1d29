/*
 * Holds the single shared GameConfig, which is created when getInstance first loads this class.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

/**
 * Lazy load implementation
 *
 */
class GameConfigHolder {

	static final GameConfig INSTANCE = new GameConfig();

	private GameConfigHolder() {
		// empty
	}
}
