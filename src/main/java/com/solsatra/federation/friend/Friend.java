/*
 * Friend entry filled from a JSON object with credential, name and credentials fields; equality
 * and hashing use only the credential, while ordering compares names case-insensitively. A
 * subclass can supply a SocialProfile by overriding createHandler, which parseJson calls as its
 * last step.
 */
package com.solsatra.federation.friend;

import com.solsatra.gllib.social.SocialProfile;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class Friend implements Comparable {
    private String credential;
    private String name;
    private JSONArray credentials;
    private SocialProfile handler;

    public Friend() {}

    public Friend(JSONObject obj) {
        parseJson(obj);
    }

    /**
     * Returns null by default, so a plain Friend has no handler after parsing until setHandler is
     * called.
     */
    protected SocialProfile createHandler() {
        return null;
    }

    public final String getCredential() {
        return credential;
    }

    public final SocialProfile getHandler() {
        return handler;
    }

    public final JSONArray getCredentials() {
        return credentials;
    }

    /**
     * A null argument is ignored, so setHandler cannot clear a handler that is already set.
     */
    public final void setHandler(SocialProfile handler) {
        if (handler != null)
            this.handler = handler;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Object other) {
        int result;
        // A null or non-Friend argument yields 1, which places this friend after it.
        if (other == null || !(other instanceof Friend)) {
            result = 1;
        } else {
            Friend otherFriend = (Friend) other;
            result = getName().toLowerCase().compareTo(otherFriend.getName().toLowerCase());
        }
        return result;
    }

    public final void setCredential(String credential) {
        this.credential = credential;
    }

    public final void setCredentials(JSONArray credentials) {
        this.credentials = credentials;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            Friend friend = (Friend) obj;
            // With a null credential, a friend equals only the same instance; a different class
            // never matches, even with the same credential.
            if (this.credential != null) {
                result = this.credential.equals(friend.credential);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when the credential is null, consistent with equals,
        // which then matches only the same instance.
        return credential != null ? credential.hashCode() : super.hashCode();
    }

    public String getName() {
        return name;
    }

    public void parseJson(JSONObject obj) {
        credential = obj.optString("credential");
        name = obj.optString("name");
        obj.optBoolean("online", false);
        credentials = obj.optJSONArray("credentials");
        handler = createHandler();
    }

    @Override
    public String toString() {
        return "[Friend: name=" + name + " | credentialList=" + credentials + "]";
    }
}
