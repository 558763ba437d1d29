/*
 * Receives the Graph "me" response requested by fetchProfileFields and rebuilds
 * FacebookManager.currentUser from it, including the installed flag, the first two characters of
 * the locale and the cover source. When the SDK has a current Profile, it builds the picture URL
 * at the configured size and queues its download, then sets profileReady. A null JSON object
 * leaves all state unchanged.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

final class MeRequestCallback implements GraphRequest.GraphJSONObjectCallback {
    private AccessToken token;

    MeRequestCallback(final AccessToken token) {
        this.token = token;
    }

    @Override
    public final void onCompleted(final JSONObject jsonObject, final GraphResponse graphResponse) {
        if (jsonObject != null) {
            // A new Person replaces the old one, so fields the response lacks stay at their
            // defaults.
            FacebookManager.currentUser = new Person();
            try {
                FacebookManager.currentUser.id = (String) FacebookManager.optStringValue(jsonObject, "id", "");
                final String id = FacebookManager.currentUser.id;
                FacebookManager.currentUser.name = (String) FacebookManager.optStringValue(jsonObject, "name", "");
                final String name = FacebookManager.currentUser.name;
                FacebookManager.currentUser.firstName = (String) FacebookManager.optStringValue(jsonObject, "first_name", "");
                final String firstName = FacebookManager.currentUser.firstName;
                FacebookManager.currentUser.lastName = (String) FacebookManager.optStringValue(jsonObject, "last_name", "");
                final String lastName = FacebookManager.currentUser.lastName;
                FacebookManager.currentUser.middleName = (String) FacebookManager.optStringValue(jsonObject, "middle_name", "");
                final String middleName = FacebookManager.currentUser.middleName;
                final Object optStringValue = FacebookManager.optStringValue(jsonObject, "installed", "");
                if (optStringValue != null) {
                    // Boolean.valueOf gives true only for "true", ignoring case; any other text
                    // gives false.
                    FacebookManager.currentUser.valid = Boolean.valueOf(optStringValue.toString());
                }
                final String str = (String) FacebookManager.optStringValue(jsonObject, "locale", "");
                // A locale such as "en_US" stores "en"; a value shorter than 2 characters leaves
                // the field unset.
                if (str != null && str.length() >= 2) {
                    FacebookManager.currentUser.imageUrl = str.substring(0, 2);
                    final String imageUrl = FacebookManager.currentUser.imageUrl;
                }
                final JSONObject optJsonObject = FacebookManager.optJsonObject(jsonObject, "cover");
                if (optJsonObject != null) {
                    FacebookManager.coverUrl = (String) FacebookManager.optStringValue(optJsonObject, "source", "");
                    if (FacebookManager.coverUrl != null) {
                        // Removes backslashes from the cover URL.
                        FacebookManager.coverUrl = FacebookManager.coverUrl.replace(new StringBuilder().append('\\').toString(), "");
                    }
                }
                FacebookManager.currentProfile = Profile.getCurrentProfile();
                // The picture comes from the SDK Profile, not the JSON, and is queued under the
                // user's id for the shared photo cache.
                if (FacebookManager.currentProfile != null) {
                    final String string = FacebookManager.currentProfile.getProfilePictureUri(FacebookManager.pictureWidth, FacebookManager.pictureHeight).toString();
                    FacebookManager.currentUser.profileUrl = new URL(string);
                    FacebookManager.queuePhotoDownload(FacebookManager.currentUser.id, FacebookManager.currentUser.profileUrl);
                }
                // Reached only when the picture URL parses; a malformed one leaves profileReady
                // false, with currentUser already partly filled.
                FacebookManager.profileReady = true;
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }
}
