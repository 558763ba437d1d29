/*
 * Notified with the previous and new connectivity type whenever ConnectionWatcher sees them
 * differ.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.updater;

public interface ConnectionListener {
	public void onConnectionChanged(int oldState, int newState);
}
