// Stand-in for the Facebook Android SDK (Profile): the profile of the local player once signed in.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;
    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;

    Profile(String id, String firstName, String middleName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.notifyAll(old, profile);
    }

    public String getId() { return id; }

    public String getFirstName() { return firstName; }

    public String getMiddleName() { return middleName; }

    public String getLastName() { return lastName; }

    public String getName() { return name; }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(GraphRequest.pictureUrl(id, width, height));
    }
}
