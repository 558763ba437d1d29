/*
 * Two int constants naming the normal mode (0) and the priority mode (1).
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

public interface EventModes {
	public static final int NORMAL_MODE = 0;
	public static final int PRIORITY_MODE = 1;
	
}
