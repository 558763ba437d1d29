// Stand-in for the Facebook Android SDK (Profile): the profile of the local player once signed in.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;
    private final String id;

    Profile(String id, String firstName, String middleName, String lastName, String name) {
        // Keeps only id; the SDK keeps the names.
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.notifyAll(old, profile);
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(GraphRequest.pictureUrl(id, width, height));
    }
}
