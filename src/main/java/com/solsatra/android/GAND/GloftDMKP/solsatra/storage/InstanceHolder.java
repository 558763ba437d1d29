/*
 * Creates one shared LocalStorage when this holder class is first initialized.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.storage;

class InstanceHolder {
	private InstanceHolder() {
	}

	static final LocalStorage instance = new LocalStorage();
}
