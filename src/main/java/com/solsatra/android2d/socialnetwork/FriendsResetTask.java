/*
 * Runnable that drops the cached user and marks the profile not ready, then asks for the profile
 * fields again when logged in.
 */
package com.solsatra.android2d.socialnetwork;

final class FriendsResetTask implements Runnable {
    @Override
    public final void run() {
        FacebookManager.profileReady = false;
        FacebookManager.currentUser = null;
        // Without a token, only the reset happens.
        if (FacebookManager.accessToken != null) {
            FacebookManager.fetchProfileFields(FacebookManager.accessToken, "id", "name",
                    "first_name", "middle_name", "last_name", "photos", "installed");
        }
    }
}
