/*
 * Static facade over SocialBridge in which every call does nothing unless
 * FeatureFlags.parallaxEnabled is set. getCurrentUser and getFriends copy each Person field into a
 * SocialProfile and tag listIndex, which decides how SocialProfile caches its picture. Separately,
 * each instance holds a Vector of PackManager items built from JSON.
 */
package com.solsatra.gllib.social;

import com.solsatra.android2d.socialnetwork.Person;
import com.solsatra.android2d.socialnetwork.SocialBridge;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.stream.PackManager;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialService {
	private Vector friends;
	
	public SocialService() {
		friends = new Vector();
	}
	
	/**
	 * Besides calling SocialBridge.start, this releases every cached picture wrapper, including
	 * the signed-in user's.
	 */
	public static void logout() {
		if (FeatureFlags.parallaxEnabled) {
			SocialBridge.start();
			ProfileCache.clear();
		}
	}
	
	public static boolean isSignedIn() {
		if (FeatureFlags.parallaxEnabled)
			return SocialBridge.isConnected();
		return false;
	}
	
	public static void sync() {
		if (FeatureFlags.parallaxEnabled) {
			SocialBridge.refreshState();
		}
	}
	
	/**
	 * With the flag off this returns an empty profile, not null; with it on, the person returned
	 * by the bridge is used without a null check.
	 */
	public static SocialProfile getCurrentUser() {
		if (FeatureFlags.parallaxEnabled) {
			Person person = SocialBridge.getCurrentPerson();
			SocialProfile profile = new SocialProfile();
			profile.setName(person.getName());
			profile.setFirstName(person.getFirstName());
			profile.setLastName(person.getLastName());
			profile.setMiddleName(person.getMiddleName());
			profile.setId(person.getId());
			profile.setValid(person.getValid());
			profile.setImageUrl(person.getImageUrl());
			profile.setFlags(person.getFlags());
			profile.setAttributes(person.getAttributes());
			// Marks the profile as the signed-in user's so that getProfile uses the single
			// current-profile slot.
			profile.listIndex = -2;
			return profile;
		} else {
			return new SocialProfile();
		}
	}
	
	/**
	 * Returns null when the flag is off or when anything in the loop throws.
	 */
	public static SocialProfile[] getFriends() {
		if (FeatureFlags.parallaxEnabled) {
			try {
				// The array is sized by getLastErrorCode, and the loop bound reads it again on
				// each pass.
				int count = SocialBridge.getLastErrorCode();
				SocialProfile[] profileArray = new SocialProfile[count];
				for (int index = 0; index < SocialBridge.getLastErrorCode(); index++) {
					SocialProfile profile;
					if (SocialBridge.getLastErrorCode() == 0) {
						profile = null;
					} else {
						Person person = SocialBridge.getPersonAt(index);
						profile = new SocialProfile();
						profile.setName(person.getName());
						profile.setFirstName(person.getFirstName());
						profile.setLastName(person.getLastName());
						profile.setMiddleName(person.getMiddleName());
						profile.setId(person.getId());
						profile.setValid(person.getValid());
						profile.setImageUrl(person.getImageUrl());
						profile.setFlags(person.getFlags());
						profile.setAttributes(person.getAttributes());
						// Friends get their non-negative position here, so their pictures go
						// through the ring cache and not the user slot.
						profile.listIndex = index;
					}
					profileArray[index] = profile;
				}
				return profileArray;
			} catch (Exception ex) {
			}
		}
		return null;
	}
	
	public static void selectUser(int index) {
		if (FeatureFlags.parallaxEnabled) {
			SocialBridge.setPageSize(index);
		}
	}
	
	public static void deselectUser(int index) {
		if (FeatureFlags.parallaxEnabled) {
			SocialBridge.setFriendsLimit(index);
		}
	}
	
	public int getFriendCount() {
		return friends.size();
	}
	
	/**
	 * Clears the list first; a JSONException partway through leaves only the items parsed so far.
	 * The return value is always 0.
	 */
	public int setFriends(final JSONObject[] array) throws JSONException {
		friends.removeAllElements();
		for (int i = 0; i < array.length; i++) {
			PackManager item = new PackManager();
			item.parseItemPrices(array[i]);
			friends.addElement(item);
		}
		return 0;
	}
	
	public PackManager getFriend(int index) {
		// Only the upper bound is checked; an index at or past the size yields null.
		if (index < friends.size()) {
			return (PackManager)friends.elementAt(index);	
		}
		return null;
	}
}
