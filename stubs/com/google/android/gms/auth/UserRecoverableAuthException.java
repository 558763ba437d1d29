// Stand-in for Google Play services (UserRecoverableAuthException): d is the intent that lets the user resolve it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    public final Intent d;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.d = intent;
    }
}
