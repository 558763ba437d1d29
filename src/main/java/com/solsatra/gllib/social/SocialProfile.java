/*
 * Wraps a Person's picture in a PushNotifier and caches it through ProfileCache. A listIndex of -2
 * marks the signed-in user and uses the single current-profile slot; any other value uses the
 * id-keyed ring. getProfile returns null while no image is available, so callers must ask again.
 */
package com.solsatra.gllib.social;

import com.solsatra.android2d.socialnetwork.Person;
import com.solsatra.gllib.tilemap.PushNotifier;

import javax.microedition.lcdui.BitmapImage;

public final class SocialProfile extends Person {
	int listIndex = -1;
	
	/** Marks this profile as the signed-in user's and starts loading its picture. */
	public final void requestBasicData() {
		listIndex = -2;
		getImage();
	}

	public final PushNotifier getProfile() {
		BitmapImage image;
		
		if (listIndex == -2) {
			// The user's wrapper is rebuilt when none exists yet or the stored userId differs from
			// this id; a null id reuses the existing one.
			if (ProfileCache.currentProfile == null
				|| (getId() != null && ProfileCache.userId != null
					&& ProfileCache.userId.compareTo(getId()) != 0)) {
				image = super.getImage();
				if (image == null) {
					return null;
				}
				ProfileCache.currentProfile = new PushNotifier(image);
				ProfileCache.userId = getId();
			}
			
			return ProfileCache.currentProfile;
		}
		
		if (!ProfileCache.findIndex(getId())) {
			image = super.getImage();
			if (image != null) {
				PushNotifier profile = new PushNotifier(image);
				ProfileCache.put(getId(), profile);
				return profile;
			}
			return null;
		} else {
			return ProfileCache.getFoundProfile();
		}
		
	}
}
