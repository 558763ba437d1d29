/*
 * Keeps picture wrappers for social profiles: one slot for the signed-in user's and a 50-slot ring
 * for everyone else's, with each entry keyed by id. findIndex writes the matching slot into shared
 * static state, and getFoundProfile then reads it, so those two calls must go in that order. put
 * overwrites the next ring slot and releases whatever wrapper it evicts.
 */
package com.solsatra.gllib.social;

import com.solsatra.gllib.tilemap.PushNotifier;

public final class ProfileCache {
	static PushNotifier currentProfile;
	static String userId;
	
	private static int cacheCursor;
	private static PushNotifier[] cachedProfiles;
	private static String[] cachedIds;
	private static int cacheSize;
	/**
	 * Slot of the last findIndex hit, or -1 after a miss.
	 */
	private static int foundIndex;
	
	static {
		currentProfile = null;
		userId = "";
		cacheCursor = 0;
		cacheSize = 50;
		cachedProfiles = new PushNotifier[cacheSize];
		cachedIds = new String[cacheSize];
		foundIndex = -1;
	}
	
	static PushNotifier getFoundProfile() {
		return foundIndex >= 0 ? cachedProfiles[foundIndex] : null;
	}
	
	static void put(String inId, PushNotifier inProfile) {
		// The cursor is advanced before storing, so the first put lands in slot 1, and slot 0 is
		// filled only after wrapping (49 becomes 0).
		cacheCursor = ++cacheCursor % cacheSize;
		if (cachedProfiles[cacheCursor] != null) {
			cachedProfiles[cacheCursor].release(false);
		}
		cachedProfiles[cacheCursor] = inProfile;
		cachedIds[cacheCursor] = inId;
	}
	
	public static void clear() {
		for (int i = 0; i < cacheSize; i++) {
			cachedIds[i] = null;
			if (cachedProfiles[i] != null) {
				cachedProfiles[i].release(false);
			}
			cachedProfiles[i] = null;
		}
		
		if (currentProfile != null) {
			currentProfile.release(false);
		}
		currentProfile = null;
	}

	/**
	 * A linear scan where the lowest matching slot wins; put never checks for an existing id, so
	 * the same id can occupy several slots.
	 */
	static boolean findIndex(String inId) {
		foundIndex = -1;
		for (int i = 0; i < cacheSize; i++) {
			if (cachedIds[i] != null && cachedIds[i].compareTo(inId) == 0) {
				foundIndex = i;
				return true;
			}
		}
		return false;
	}
}
