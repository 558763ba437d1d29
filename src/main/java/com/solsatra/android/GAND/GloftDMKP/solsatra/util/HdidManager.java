package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import java.util.UUID;

import com.solsatra.android.GAND.GloftDMKP.solsatra.storage.LocalStorage;

/**
 * Hardware device id for vendor (HDIDFV): a random UUID made on the first run and kept in
 * LocalStorage, so it stays the same across launches.
 */
public class HdidManager {

	static final String KEY_HDID = "AYCE_HDIDFV";

	private static final HdidManager INSTANCE = new HdidManager();

	private String hdid = "";

	private HdidManager() {
	}

	public static HdidManager getInstance() {
		return INSTANCE;
	}

	public synchronized void init(LocalStorage storage) {
		hdid = storage.getValue(KEY_HDID);
		if (hdid.length() == 0) {
			hdid = UUID.randomUUID().toString();
			storage.setValue(KEY_HDID, hdid);
		}
	}

	public synchronized String getHdid() {
		return hdid;
	}
}
