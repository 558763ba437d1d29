/*
 * Profile tracker whose change handler ignores both old and new profiles.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

final class ProfileChangeTracker extends ProfileTracker {
  public final void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {}
}
