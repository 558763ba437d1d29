// Stand-in for Firebase (FirebaseAppInvite): an app invitation
package com.google.firebase.appinvite;

public abstract class FirebaseAppInvite {
    public abstract String getInvitationId();
}
